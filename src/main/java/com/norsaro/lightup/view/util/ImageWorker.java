/*
 * Loads image files into ImageViews in the background, decoded at a reduced size. loadImage tags
 * the view with the path, shows the loading bitmap, and starts a BitmapWorkerTask on the shared
 * thread pool. The task decodes off the main thread and, back on the main thread, sets the result
 * only if the view's tag still names the same path, so a view reused for another path never shows
 * a stale image. The fade-in flag and the loading bitmap apply to every later load.
 */
package com.norsaro.lightup.view.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Loads local image files into ImageViews off the main thread, downsampled to a given size.
 */
public class ImageWorker {

    /**
     * Milliseconds for the cross-fade from the placeholder to the decoded image.
     */
    private static final int FADE_IN_TIME = 200;

    private final Resources mResources;
    /**
     * Used as both the requested width and height, so images are sized against a square.
     */
    private final int mImageSize;
    private Bitmap mLoadingBitmap;
    private boolean mFadeInBitmap = true;

    public ImageWorker(Context context, int imageSize) {
        mResources = context.getResources();
        mImageSize = imageSize;
    }

    public void setImageFadeIn(boolean fadeIn) {
        mFadeInBitmap = fadeIn;
    }

    public void setLoadingImage(int resId) {
        // Decoded once here and reused as the placeholder and the start of the fade for every
        // load.
        mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
    }

    /**
     * Shows the loading image, then the image file at {@code path} once decoded.
     */
    public void loadImage(String path, ImageView imageView) {
        // The tag must be set before the task starts, since onPostExecute compares against it.
        imageView.setTag(path);
        if (mLoadingBitmap != null) {
            imageView.setImageBitmap(mLoadingBitmap);
        }
        // The thread-pool executor lets several decodes run in parallel; each call starts a new
        // task, even for a path that is already loading.
        new BitmapWorkerTask(path, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Decodes an image file, downsampled so that it is not much larger than the requested size.
     *
     * @param cache unused; kept for callers written against the image cache variant
     */
    public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight, Object cache) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // Returns null when the file cannot be decoded; onPostExecute then leaves the view
        // unchanged.
        return BitmapFactory.decodeFile(filename, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // A requested size of 0 or less means no downsampling.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Doubles only while both halved sides stay above the request. For 4000x3000 and
            // 500x500 the halves are 2000x1500: the test passes at 1 and at 2, then at 4 gives
            // 500, which is not above 500, so 4 is returned and the image decodes to 1000x750.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        if (mFadeInBitmap) {
            // Without a loading bitmap the fade starts from transparent.
            Drawable start = mLoadingBitmap != null
                    ? new BitmapDrawable(mResources, mLoadingBitmap)
                    : new ColorDrawable(Color.TRANSPARENT);
            TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{
                    start, new BitmapDrawable(mResources, bitmap)});
            imageView.setImageDrawable(drawable);
            // The new bitmap is the second layer, so the transition fades from the placeholder to
            // it.
            drawable.startTransition(FADE_IN_TIME);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private final String mPath;
        private final ImageView mImageView;

        private BitmapWorkerTask(String path, ImageView imageView) {
            mPath = path;
            mImageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return decodeSampledBitmapFromFile(mPath, mImageSize, mImageSize, null);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null result, or a tag that now names another path, drops the bitmap.
            if (bitmap != null && mPath.equals(mImageView.getTag())) {
                setImageBitmap(mImageView, bitmap);
            }
        }
    }
}
