/*
 * Shows a single image, passed as the "user_image" parcelable extra, full screen with pinch zoom,
 * and closes at once when that extra is absent.
 */
package com.norsaro.lightup.main.menu.stats;

import android.os.Bundle;
import android.widget.ImageView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.model.CommonImageSet;
import com.norsaro.lightup.net.ImageLoader;

import uk.co.senab.photoview.PhotoViewAttacher;

public class UserImageActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_image);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getParcelable("user_image") != null) {
            showUserImage(extras.getParcelable("user_image"));
        } else {
            // With no image there is nothing to show.
            finish();
        }
    }

    private void showUserImage(CommonImageSet image) {
        ImageView imageView = (ImageView) findViewById(R.id.userImageView);
        // Attaching PhotoView gives the ImageView zoom and pan gestures; CENTER_INSIDE keeps the
        // whole image in view without enlarging it.
        PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
        attacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // The default image shows as the placeholder until the load finishes.
        ImageLoader.displayImage(imageView, image, ImageLoader.buildDisplayImageOptions(R.drawable.ic_default_image));
    }
}
