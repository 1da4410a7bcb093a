/*
 * Launches the activity named by the screen system property under Robolectric, with one String
 * extra for each extra.* property, and prints its view tree. After setup() it lets the main looper
 * run for a fixed two seconds so that results posted from other threads land. It then walks the
 * tree from the content view down and prints one line per view.
 */
package bralenia.com.tspmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts one screen in Robolectric as its host does, with an Intent whose extras come from the
 * command line, and prints what the screen shows:
 * mvn -q test -Dtest=Start -Dscreen=PhotoVideoRedirectActivity -Dextra.WHO=Image -Dextra.PATH=/tmp/a.png
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The name is joined onto the activity package. If screen is unset, the name ends in
        // "null" and Class.forName throws ClassNotFoundException.
        Class<? extends Activity> screen = (Class<? extends Activity>)
                Class.forName("bralenia.com.tspmobile.activity." + System.getProperty("screen"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (String key : System.getProperties().stringPropertyNames()) {
            // The prefix is stripped and the value stays a String. For example,
            // -Dextra.PATH=/tmp/a.png becomes the extra PATH = "/tmp/a.png".
            if (key.startsWith("extra.")) {
                intent.putExtra(key.substring("extra.".length()), System.getProperty(key));
            }
        }
        // setup() drives the activity through create, start and resume and makes it visible, as
        // its host would.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Loads that finish on other threads (Glide's) post their results to the main looper.
        for (int i = 0; i < 20; i++) {
            // There is no early exit, so each run waits the full 20 × 100 ms.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(activity.findViewById(android.R.id.content), "");
    }

    /**
     * Prints depth-first in pre-order, with each level indented two more spaces than its parent.
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // The content root prints without an id, as does any view with no id.
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
            line.append(" id=").append(view.getResources().getResourceEntryName(view.getId()));
        }
        // Any visibility other than VISIBLE or GONE is printed as INVISIBLE.
        line.append(' ').append(view.getVisibility() == View.VISIBLE ? "VISIBLE"
                : view.getVisibility() == View.GONE ? "GONE" : "INVISIBLE");
        if (view instanceof WebView) {
            // Shows the URL of the shadow's last load call, or "null" if nothing was loaded.
            line.append(" url=").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            // Drawables without an intrinsic size report -1, so they print as -1x-1.
            line.append(" drawable=").append(drawable == null ? "none" : drawable.getClass().getSimpleName()
                    + " " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
