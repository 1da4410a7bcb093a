// Small replacement for the jsbridge library's WVJBWebView, which no registry here serves: a
// WebView with JavaScript on that injects a bridge script into the page and fetches the messages
// the page queued through it.
package com.gzsll.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;

public class WVJBWebView extends WebView {

    // send() queues a message and signals it by navigating a hidden frame to the bridge URL;
    // _fetchQueue() hands the queue over and empties it.
    static final String BRIDGE_SCRIPT = "(function() {"
            + "if (window.WebViewJavascriptBridge) { return; }"
            + "var queue = [];"
            + "var frame = document.createElement('iframe');"
            + "frame.style.display = 'none';"
            + "document.documentElement.appendChild(frame);"
            + "window.WebViewJavascriptBridge = {"
            + "send: function(data) { queue.push({data: data});"
            + " frame.src = 'wvjbscheme://__WVJB_QUEUE_MESSAGE__'; },"
            + "_fetchQueue: function() { var q = queue; queue = []; return q; }"
            + "};"
            + "})();";

    static final String FETCH_QUEUE = "WebViewJavascriptBridge._fetchQueue();";

    public WVJBWebView(Context context) {
        this(context, null);
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public void injectJavascriptFile() {
        evaluateJavascript(BRIDGE_SCRIPT, null);
    }

    public void flushMessageQueue() {
        evaluateJavascript(FETCH_QUEUE, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (value == null || value.equals("null")) {
                    return;
                }
                try {
                    JSONArray messages = new JSONArray(value);
                    // No handler is registered, so each message is only logged.
                    for (int i = 0; i < messages.length(); i++) {
                        Logger.d("Message: " + messages.get(i));
                    }
                } catch (JSONException e) {
                    Logger.d("Bad message queue: " + value);
                }
            }
        });
    }
}
