/*
 * Settings panel for the user's profile photo. Tapping the photo or its change button starts a
 * picture-picking activity that asks for a single image. When that activity returns RESULT_OK with
 * at least one PictureForm, the first picture is uploaded as a multipart request while a progress
 * dialog is shown. On a successful reply, the parsed User goes to the menu update listener, and
 * the chosen local file is decoded, rotated and drawn rounded into the image view. onEndResponse
 * then dismisses the progress dialog.
 */
package com.norsaro.lightup.main.menu.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.form.PictureForm;
import com.norsaro.lightup.model.helper.UserHelper;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.net.volley.request.MultiPartRequest;
import com.norsaro.lightup.util.CollectionUtils;
import com.norsaro.lightup.util.Logger;
import com.norsaro.lightup.util.image.ImageUtil;
import com.norsaro.lightup.view.ProgressDialogFragment;
import com.norsaro.lightup.view.util.ImageWorker;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class SettingUserPhotoLayout extends AbstractSettingLayout {
    private ImageView mUserImageView;
    /**
     * Created for each upload in onActivityResult and dismissed when the request ends; it stays
     * null until the first upload.
     */
    private ProgressDialogFragment mProgressDialogFragment;

    public SettingUserPhotoLayout(Context context) {
        super(context);
    }

    @Override
    public int resource() {
        return R.layout.setting_user_photo;
    }

    @Override
    public void onViewCreated() {
        View.OnClickListener pictureListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putBoolean("single", true);
                // Started from the hosting fragment with REQUEST_PICTURE, the code
                // onActivityResult checks. The single flag asks the picker for one picture.
                getFragment().startActivityForResult(AppIntentFactory.get(AppIntentFactory.Keys.PICTURE, extras),
                        REQUEST_PICTURE);
            }
        };
        findViewById(R.id.userImageChangedButton).setOnClickListener(pictureListener);
        mUserImageView = findViewById(R.id.userImageView, ImageView.class);
        mUserImageView.setOnClickListener(pictureListener);
    }

    @Override
    public void update(User user) {
        super.update(user);
        UserHelper userHelper = UserHelper.getInstance(user);
        userHelper.setPhotoFromImageView(null, mUserImageView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled results are ignored, because SettingViewGroup hands
        // every result to every layout.
        if (requestCode == REQUEST_PICTURE &&
                resultCode == Activity.RESULT_OK) {
            List<PictureForm> pictureForms = data.getExtras().
                    getParcelableArrayList("data");
            if (CollectionUtils.isNonEmpty(pictureForms)) {
                mProgressDialogFragment = new ProgressDialogFragment();
                mProgressDialogFragment.show(getFragment().getFragmentManager(), "dialog");
                // Only the first picture is uploaded, even if more come back.
                final PictureForm pictureForm = pictureForms.get(0);
                Logger.d(pictureForm.toString());
                requestPhoto(getUser(), pictureForm);
            }
        }
    }

    private void requestPhoto(User user, final PictureForm pictureForm) {
        MultiPartRequest request = new MultiPartRequest(URLFactory.create(URLFactory.URL.UPDATE_USER_PHOTO,
                "user_id", user.getId()), new ResponseAdapter<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    final User user = ResponseDataManager.dataToObject(jsonObject, User.class);
                    if (getOnMenuUpdateListener() != null) {
                        getOnMenuUpdateListener().onUpdate(user);
                    }
                    // The view's current width and height are passed as the target size for
                    // decoding the local file.
                    int width = mUserImageView.getWidth();
                    int height = mUserImageView.getHeight();
                    Bitmap bitmap = ImageWorker.decodeSampledBitmapFromFile(pictureForm.getPath(), width, height,
                            null);
                    // ImageUtil rotates the bitmap using the same file path before it is rounded.
                    bitmap = ImageUtil.rotate(bitmap, pictureForm.getPath());
                    mUserImageView.setImageDrawable(ImageUtil.getRoundedShape(bitmap));
                } catch (IOException e) {
                    Logger.e(e.toString());
                }
            }

            @Override
            public void onEndResponse() {
                // Guarded because the dialog field is null until an upload has started.
                if (mProgressDialogFragment != null) {
                    mProgressDialogFragment.dismiss();
                }
            }
        });
        // The picture file is sent under the part name photo.
        request.setFile("photo", new File(pictureForm.getPath()));
        ExecutorService executor = MultiPartRequest.newFixedThreadPool(1);
        executor.execute(request);
        // shutdown still lets the request that was already submitted run, and the pool's single
        // thread ends after it, so each upload gets its own short-lived thread.
        executor.shutdown();
    }
}
