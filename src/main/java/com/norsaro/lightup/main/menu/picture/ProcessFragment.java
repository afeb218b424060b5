/*
 * Shows the picture at the path in the arguments, sampled down to fit 1280 by 1280 and rotated by
 * ImageUtil, and, when the mission has logos, draws the selected logo into a copy of it. Each tap
 * on the picture loads the next logo, and each completed load replaces the stamped copy. The done
 * button hands the stamped copy of that moment to a background task, which writes it as a JPEG and
 * finishes the activity with the new path. With no stamped copy, or when the file cannot be
 * opened, it finishes with the original path instead.
 */
package com.norsaro.lightup.main.menu.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.model.CommonImageSet;
import com.norsaro.lightup.model.Mission;
import com.norsaro.lightup.net.ImageLoader;
import com.norsaro.lightup.util.CollectionUtils;
import com.norsaro.lightup.util.Logger;
import com.norsaro.lightup.util.image.ImageUtil;
import com.norsaro.lightup.view.util.ImageWorker;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Mission photo step: stamps the mission logo on the chosen picture and saves the result as a new
 * file, returned as the {@code picture_url} extra. A tap on the picture switches between the
 * mission's logos.
 */
public class ProcessFragment extends AppFragment<Void> {

    /**
     * Passed as both the required width and height of the sampled decode.
     */
    private static final int MAX_PICTURE_SIZE = 1280;
    /**
     * The logo is a quarter of the picture's shorter side wide and the margin a thirtieth of it;
     * for a 1280x960 picture that is 240 and 32 pixels.
     */
    private static final int LOGO_WIDTH_RATIO = 4;
    private static final int LOGO_MARGIN_RATIO = 30;
    private static final int JPEG_QUALITY = 90;

    private ImageView mPictureImageView;
    private String mPicturePath;
    private Bitmap mPicture;
    /**
     * Picture with the current logo drawn on it; it stays null until a logo load completes, and
     * SaveTask then falls back to the original path.
     */
    private Bitmap mProcessed;
    private List<CommonImageSet> mLogos;
    /**
     * Index of the logo most recently requested, not necessarily the one shown; the load callbacks
     * compare against it.
     */
    private int mLogoIndex;

    @Override
    public int resource() {
        return R.layout.fragment_process;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        mPictureImageView = findViewById(R.id.pictureImageView, ImageView.class);
        mPicturePath = getArguments().getString(KEY_PICTURE_URL);
        // decodePicture can return null; the logo callback checks for this before stamping.
        mPicture = decodePicture(mPicturePath);
        mPictureImageView.setImageBitmap(mPicture);

        Mission mission = getArguments().getParcelable(KEY_MISSION);
        mLogos = mission != null ? mission.getLogos() : null;
        if (CollectionUtils.isNonEmpty(mLogos)) {
            loadLogo(0);
            mPictureImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wraps around: with three logos the indices go 0, 1, 2, 0.
                    loadLogo((mLogoIndex + 1) % mLogos.size());
                }
            });
        }

        findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot start another save; the end of the task finishes
                // the activity.
                v.setEnabled(false);
                onViewProgressbar(findViewById(R.id.progressLayout, FrameLayout.class));
                // Takes mProcessed as it is at the tap, so a logo that finishes loading afterwards
                // is not saved.
                new SaveTask(mProcessed).execute();
            }
        });
    }

    private Bitmap decodePicture(String path) {
        Bitmap bitmap = ImageWorker.decodeSampledBitmapFromFile(path, MAX_PICTURE_SIZE, MAX_PICTURE_SIZE, null);
        if (bitmap != null) {
            try {
                // If rotation throws, the unrotated sampled bitmap stays in use.
                bitmap = ImageUtil.rotate(bitmap, path);
            } catch (IOException e) {
                Logger.e(e.toString());
            }
        }
        return bitmap;
    }

    private void loadLogo(final int index) {
        mLogoIndex = index;
        ImageLoader.load(mLogos.get(index).getOriginalUrl(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap logo) {
                // Drops the result if the user has tapped on to another logo meanwhile, so a slow
                // earlier load cannot overwrite a newer one; it is also skipped once the fragment
                // is detached.
                if (index == mLogoIndex && mPicture != null && logo != null && isAdded()) {
                    mProcessed = stamp(mPicture, logo);
                    mPictureImageView.setImageBitmap(mProcessed);
                }
            }
        });
    }

    /**
     * Draws the logo in the bottom right corner of a copy of the picture.
     */
    private static Bitmap stamp(Bitmap picture, Bitmap logo) {
        // The mutable ARGB_8888 copy leaves mPicture untouched, so switching logos always draws
        // onto the unstamped picture.
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);

        int width = result.getWidth();
        int height = result.getHeight();
        int logoWidth = Math.min(width, height) / LOGO_WIDTH_RATIO;
        // Keeps the logo's aspect ratio: a 400x200 logo at width 240 gets height 120; integer
        // division truncates.
        int logoHeight = logoWidth * logo.getHeight() / logo.getWidth();
        int margin = Math.min(width, height) / LOGO_MARGIN_RATIO;

        // With the 1280x960 numbers above and a 120-pixel-high logo, the rectangle is left 1008,
        // top 808, right 1248, bottom 928.
        Rect destination = new Rect(width - margin - logoWidth, height - margin - logoHeight,
                width - margin, height - margin);
        // A null source rectangle draws the whole logo scaled into the destination, and filtering
        // smooths that scaling.
        canvas.drawBitmap(logo, null, destination, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        return result;
    }

    private void finishWithPicture(String path) {
        Activity activity = getActivity();
        // The activity may be gone by the time the background save returns; then no result is set.
        if (activity != null) {
            Intent data = new Intent();
            data.putExtra(KEY_PICTURE_URL, path);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    /**
     * Saves the stamped picture as a new JPEG next to the camera pictures; without a stamped
     * picture (no logo) the original file is returned.
     */
    private class SaveTask extends AsyncTask<Void, Void, String> {
        private final Bitmap mBitmap;

        private SaveTask(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        @Override
        protected String doInBackground(Void... params) {
            if (mBitmap == null) {
                // No logo was stamped, so the unchanged original file is the result.
                return mPicturePath;
            }

            File dir = new File(PictureFragment.makeCameraPath());
            // The return value is ignored; if the directory is missing, opening the stream throws
            // and the original path is returned.
            dir.mkdirs();
            File file = new File(dir, PictureFragment.makeCameraFileName());
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // Only an IOException from opening the file selects the original path; once the
                // stream opens, the new file's path is returned.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
                return file.getAbsolutePath();
            } catch (IOException e) {
                Logger.e(e.toString());
                return mPicturePath;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Logger.e(e.toString());
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String path) {
            // Runs on the main thread after doInBackground.
            finishWithPicture(path);
        }
    }
}
