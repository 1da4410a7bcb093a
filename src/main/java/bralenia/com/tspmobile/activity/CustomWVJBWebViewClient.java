package bralenia.com.tspmobile.activity;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gzsll.jsbridge.Logger;
import com.gzsll.jsbridge.WVJBWebView;

public class CustomWVJBWebViewClient extends WebViewClient {

    private WVJBWebView mWVJBWebView;
    private String mUrl = "https://portal.example";

    public CustomWVJBWebViewClient(WVJBWebView webView) {
        mWVJBWebView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Bridge URLs are consumed here and never navigated. The markers must follow the scheme,
        // hence index greater than zero.
        if (url.startsWith("wvjbscheme")) {
            if (url.indexOf("__BRIDGE_LOADED__") > 0) {
                mWVJBWebView.injectJavascriptFile();
            } else if (url.indexOf("__WVJB_QUEUE_MESSAGE__") > 0) {
                mWVJBWebView.flushMessageQueue();
            } else {
                Logger.d("UnkownMessage:" + url);
            }
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // A web view whose renderer process is gone can't be used again: it is removed and
        // destroyed, and the screen starts again from its Intent, so a new web view loads the page.
        // Returning true keeps the app running.
        ((ViewGroup) view.getParent()).removeView(view);
        view.destroy();
        Activity activity = (Activity) view.getContext();
        activity.startActivity(activity.getIntent());
        activity.finish();
        return true;
    }


}
