/*
 * Checks that PhotoVideoRedirectActivity uses the WHO and PATH extras to decide what imgShow
 * shows. For an image, a placeholder appears first and is then replaced by Glide's decoded file.
 * For any other kind, the view is hidden and stays empty.
 */
package bralenia.com.tspmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import bralenia.com.tspmobile.R;

@RunWith(RobolectricTestRunner.class)
public class PhotoVideoRedirectActivityTest {

    /**
     * Builds the activity to the resumed state and returns its imgShow view.
     */
    private static ImageView show(String who, String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoVideoRedirectActivity.class)
                .putExtra("WHO", who).putExtra("PATH", path);
        return Robolectric.buildActivity(PhotoVideoRedirectActivity.class, intent).setup().get()
                .findViewById(R.id.imgShow);
    }

    @Test
    public void showsPlaceholderThenImageOnlyForImages() throws Exception {
        File png = File.createTempFile("photo", ".png");
        // A real 40 × 30 PNG is written on the JVM so that Glide has an actual file to decode.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);

        // "iMAGE" still counts as an image, so the kind is matched regardless of letter case.
        ImageView image = show("iMAGE", png.getPath());
        assertEquals(View.VISIBLE, image.getVisibility());
        // The placeholder resource is set at once, before the decode finishes.
        assertEquals(R.drawable.ic_photo_cont, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Glide decodes on its own threads and hands the image to the main looper.
        for (int i = 0; i < 200 && !(image.getDrawable() instanceof TransitionDrawable); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TransitionDrawable shown = (TransitionDrawable) image.getDrawable();
        // Glide's crossfade puts the decoded bitmap on the top layer of the TransitionDrawable.
        assertTrue(shown.getDrawable(shown.getNumberOfLayers() - 1) instanceof GlideBitmapDrawable);

        // The same file under the kind "Video" gets neither a placeholder nor a load.
        ImageView other = show("Video", png.getPath());
        assertEquals(View.GONE, other.getVisibility());
        assertNull(other.getDrawable());
    }
}
