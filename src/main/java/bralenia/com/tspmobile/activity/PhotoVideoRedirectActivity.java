/*
 * Shows an image named by Intent extras. When the "WHO" extra equals "Image", ignoring case, Glide
 * loads the "PATH" extra into the ImageView and shows a placeholder drawable until the load
 * completes. Any other value leaves the ImageView as the layout defines it.
 */
package bralenia.com.tspmobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import bralenia.com.tspmobile.R;

public class PhotoVideoRedirectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photovideo_redirect);
        init();
    }

    private void init() {

        ImageView imgPhotoView = findViewById(R.id.imgShow);
        String typeInfo = getIntent().getStringExtra("WHO");
        // The match ignores case, so "IMAGE" and "image" also show the picture.
        if (typeInfo.equalsIgnoreCase("Image")) {
            imgPhotoView.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(getIntent().getStringExtra("PATH"))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .placeholder(R.drawable.ic_photo_cont)
                    .into(imgPhotoView);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
