/*
 * Shows remote images in ImageView widgets through the Universal Image Loader singleton. Callers
 * pass a CommonImageSet plus an Options object. getUrl picks the URL, getImageSize turns the
 * requested dimensions into a decode target, and a rounded or default listener writes the bitmap
 * into the view when it arrives. The buildDisplayImageOptions overloads produce cached, exactly
 * scaled RGB_565 settings for the displayImage paths, with an optional placeholder, failure image
 * and a fade that is skipped for memory-cache hits. Each listener class keeps its own static
 * record of URIs already faded in.
 */
package com.norsaro.lightup.net;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.model.CommonImageSet;
import com.norsaro.lightup.util.CollectionUtils;
import com.norsaro.lightup.util.image.ImageUtil;
import com.google.common.base.MoreObjects;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unused")
public final class ImageLoader {

    /**
     * Sentinel for the int overloads of buildDisplayImageOptions: only values greater than it are
     * used, so -1 means no image while 0 would still be passed to the builder. It is also the
     * cut-off for the fade duration.
     */
    public static final int NO_DEFAULT_IMAGE = -1;
    public static final boolean PAUSE_ON_SCROLL = true;
    public static final boolean PAUSE_ON_FLING = true;
    /**
     * Fade length in milliseconds for the overloads that take no duration; the listeners'
     * first-load and failure animations use their own fixed 500 ms.
     */
    public static final int DEFAULT_FADE_IN_MS = 300;

    /**
     * Options for user images, showing the default user image while loading
     */
    public static final DisplayImageOptions USER_DISPLAY_IMAGE_OPTIONS =
            buildDisplayImageOptions(ImageUtil.getDefaultUserImage());

    /**
     * Binds photo sets to views by index, i to i, all with the same options. Nothing happens when
     * the view list is null or empty. Otherwise the loop length comes from photoSets, so the view
     * list needs at least as many entries as there are sets.
     */
    public static void get(List<ImageView> imageWrappers, List<CommonImageSet> photoSets, Options options) {
        if (CollectionUtils.isNonEmpty(imageWrappers)) {
            for (int i = 0; i < photoSets.size(); i++) {
                get(imageWrappers.get(i), photoSets.get(i), options);
            }
        }
    }

    /**
     * Sets the scale type before the request starts, so the placeholder and the loaded bitmap are
     * laid out the same way. It then loads without binding the request to the view, and the chosen
     * listener writes the result into the view itself. isRounded picks a rounded crop with a
     * rounded fallback image; otherwise the plain bitmap is used, with ic_default_image as the
     * fallback.
     */
    public static void get(ImageView imageWrapper,
                           CommonImageSet photoSet,
                           Options options) {
        String url = getUrl(photoSet, options);

        imageWrapper.setScaleType(options.scaleType);

        if (options.isRounded) {
            loadRounded(url, imageWrapper, options);
        } else {
            load(url, imageWrapper, options);
        }

    }

    /**
     * Unlike get, this uses displayImage, so the library binds the request to the view and shows
     * the default user image while loading. The listener then replaces the bitmap with a rounded
     * copy. options only feeds the URL choice here; its size, scale type and isRounded are not
     * applied.
     */
    public static void showUserImage(ImageView imageWrapper, CommonImageSet photoSet, Options options) {
        String url = getUrl(photoSet, options);

        com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .displayImage(url, imageWrapper , USER_DISPLAY_IMAGE_OPTIONS, new UserImageLoadingListener());
    }

    public static void displayImage(ImageView imageWrapper, String url, DisplayImageOptions options) {

        com.nostra13.universalimageloader.core.ImageLoader
                .getInstance()
                .displayImage(url, imageWrapper, options);
    }

    public static void displayImage(ImageView imageWrapper, CommonImageSet photoSet, DisplayImageOptions options) {

        // A throwaway Options set to ORIGINAL is used only to choose the URL, and the view's scale
        // type is left untouched. The passed DisplayImageOptions control caching, placeholders and
        // fade.
        Options opt = new Options();
        opt.type = ImageSizeType.ORIGINAL;

        com.nostra13.universalimageloader.core.ImageLoader
                .getInstance()
                .displayImage(getUrl(photoSet, opt), imageWrapper, options);
    }

    /**
     * Like the previous overload, but the URL type and scale type come from opt. The size fields
     * of opt are not used on this path.
     */
    public static void displayImage(ImageView imageWrapper, CommonImageSet photoSet, DisplayImageOptions options, Options opt) {
        imageWrapper.setScaleType(opt.scaleType);

        com.nostra13.universalimageloader.core.ImageLoader
                .getInstance()
                .displayImage(getUrl(photoSet, opt), imageWrapper, options);
    }

    /**
     * Load with no view and no target size: the caller's listener receives the bitmap and decides
     * where it goes.
     */
    public static void load(final String url, final ImageLoadingListener imageLoadingListener) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url, imageLoadingListener);
    }

    /**
     * Requests the image at the size derived from options. loadImage is not attached to the view,
     * so the listener receives the view through its constructor and sets the bitmap itself.
     */
    private static void load(final String url, final ImageView imageWrapper, final Options options) {

        com.nostra13.universalimageloader.core.ImageLoader
                .getInstance()
                .loadImage(url, getImageSize(options), new DefaultImageLoadingListener(imageWrapper));
    }

    /**
     * Rounded counterpart of load: it uses the same size handling, but the listener crops the
     * bitmap to a rounded shape and falls back to the default rounded image.
     */
    private static void loadRounded(String url, final ImageView imageWrapper, final Options options) {
        com.nostra13.universalimageloader.core.ImageLoader
                .getInstance()
                .loadImage(url, getImageSize(options), new RoundedImageLoadingListener(imageWrapper));
    }

    /**
     * Resolves which URL of the set to request. A null type is first replaced with THUMBNAILS, and
     * that write lands in the caller's Options object, so later calls see it. The switch then
     * reads the set's original URL for every type.
     */
    private static String getUrl(final CommonImageSet photoSet, final Options options) {
        if (options.type == null) {
            options.type = ImageSizeType.THUMBNAILS;
        }

        String url;

        switch (options.type) {
            case ORIGINAL:
                url = photoSet.getOriginalUrl();
                break;
            case THUMBNAILS:
                url = photoSet.getOriginalUrl();
                break;
            default:
                url = photoSet.getOriginalUrl();
                break;
        }

        return url;
    }

    public static void cancel(ImageView imageWrapper) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(imageWrapper);
    }

    public static void stop() {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().stop();
    }

    /**
     * Decode target: outWidth by outHeight, divided by inSampleSize when that is positive. For
     * example, 800 by 600 with inSampleSize 2 gives 400 by 300, while inSampleSize 0 keeps 800 by
     * 600. With the int fields left at their default of 0, the target is 0 by 0.
     */
    private static ImageSize getImageSize(final Options options) {
        ImageSize imageSize = new ImageSize(options.outWidth, options.outHeight);
        if (options.inSampleSize > 0) {
            imageSize = imageSize.scaleDown(options.inSampleSize);
        }
        return imageSize;
    }


    //region DISPLAY IMAGE OPTIONS CONSTRUCTOR HELPERS
    public static DisplayImageOptions buildDisplayImageOptions() {
        // All defaults: no loading image, no failure image and the standard 300 ms fade.
        return buildDisplayImageOptions(NO_DEFAULT_IMAGE, NO_DEFAULT_IMAGE, DEFAULT_FADE_IN_MS);
    }

    public static DisplayImageOptions buildDisplayImageOptions(int loadingImageRes) {
        return buildDisplayImageOptions(loadingImageRes, NO_DEFAULT_IMAGE, DEFAULT_FADE_IN_MS);
    }

    public static DisplayImageOptions buildDisplayImageOptions(Drawable loadingImage) {
        return buildDisplayImageOptions(loadingImage, null, DEFAULT_FADE_IN_MS);
    }

    public static DisplayImageOptions buildDisplayImageOptions(int loadingImageRes, int failImageRes) {
        return buildDisplayImageOptions(loadingImageRes, failImageRes, DEFAULT_FADE_IN_MS);
    }

    public static DisplayImageOptions buildDisplayImageOptions(Drawable loadingImage, Drawable failImage) {
        return buildDisplayImageOptions(loadingImage, failImage, DEFAULT_FADE_IN_MS);
    }

    /**
     * Shared base for the int overloads: memory and disk caching, EXIF orientation honoured, the
     * view cleared before loading, exact scaling, and the RGB_565 bitmap format. RGB_565 uses two
     * bytes per pixel instead of four and has no alpha channel.
     */
    public static DisplayImageOptions buildDisplayImageOptions(int loadingImageRes, int failImageRes, int fadeIn_MS) {
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565);

        // Only ids above -1 are passed on, so NO_DEFAULT_IMAGE leaves the builder without a
        // loading image here and without a failure image below.
        if (loadingImageRes > NO_DEFAULT_IMAGE) {
            options = options.showImageOnLoading(loadingImageRes);
        }

        if (failImageRes > NO_DEFAULT_IMAGE) {
            options = options.showImageOnFail(failImageRes);
        }

        // Any duration of 0 or more installs the custom fade displayer, even 0. A value of -1
        // leaves the builder's displayer unset.
        if (fadeIn_MS > NO_DEFAULT_IMAGE) {
            options = options.displayer(createFadeInBitmapDisplayer(fadeIn_MS));
        }

        return options.build();
    }

    /**
     * Drawable twin of the int version, with the same base settings; null, not -1, means no
     * loading or failure image.
     */
    public static DisplayImageOptions buildDisplayImageOptions(Drawable loadingImage, Drawable failImage, int fadeIn_MS) {
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565);

        if (loadingImage != null) {
            options = options.showImageOnLoading(loadingImage);
        }

        if (failImage != null) {
            options = options.showImageOnFail(failImage);
        }

        if (fadeIn_MS > NO_DEFAULT_IMAGE) {
            options = options.displayer(createFadeInBitmapDisplayer(fadeIn_MS));
        }

        return options.build();

    }

    /**
     * Bitmaps served from the memory cache are set directly on the view with no animation, while
     * disk and network loads go through the normal fade.
     */
    public static BitmapDisplayer createFadeInBitmapDisplayer(int milliSec) {

        return new FadeInBitmapDisplayer(milliSec) {
            @Override
            public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                // Don't animate images from memory cache
                if (loadedFrom != LoadedFrom.MEMORY_CACHE) {
                    super.display(bitmap, imageAware, loadedFrom);
                } else {
                    imageAware.setImageBitmap(bitmap);
                }
            }
        };

    }

    /**
     * Listener for showUserImage. It reads the view from the callback argument because
     * displayImage binds the request to that view. A null bitmap on completion is routed to the
     * failure path, so the default user image covers both cases.
     */
    private static class UserImageLoadingListener extends SimpleImageLoadingListener {

        /**
         * URIs already faded in, shared by every instance of this listener class. Entries are only
         * ever added, so the list grows with each distinct URI, and each contains check walks the
         * whole linked list.
         */
        final static List<String> sList = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(ImageUtil.getDefaultUserImage());

            FadeInBitmapDisplayer.animate(imageView, 500);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                imageView.setImageDrawable(ImageUtil.getRoundedShape(loadedImage));

                // Example: the first completed load of a URI fades in and records that URI. A
                // later load of the same URI, even into a different view, is set without
                // animation.
                boolean firstDisplay = !sList.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    sList.add(imageUri);
                }
            } else {
                onLoadingFailed(imageUri, view, new FailReason(FailReason.FailType.IO_ERROR, new FileNotFoundException()));
            }
        }
    }

    /**
     * Listener for loadRounded: it crops successful bitmaps to a rounded shape, shows the default
     * rounded image with a 500 ms fade on failure, and treats a null bitmap as a failure.
     */
    private static class RoundedImageLoadingListener extends SimpleImageLoadingListener {

        final static List<String> sList = Collections.synchronizedList(new LinkedList<String>());
        /**
         * The target view comes from the constructor and not from the callback's view argument,
         * because the request is started with loadImage and is not tied to a view.
         */
        private ImageView mImageView;

        private RoundedImageLoadingListener(final ImageView imageView) {
            mImageView = imageView;
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            mImageView.setImageDrawable(ImageUtil.getDefaultRoundedImage());

            FadeInBitmapDisplayer.animate(mImageView, 500);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                mImageView.setImageDrawable(ImageUtil.getRoundedShape(loadedImage));

                boolean firstDisplay = !sList.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(mImageView, 500);
                    sList.add(imageUri);
                }
            } else {
                onLoadingFailed(imageUri, view, new FailReason(FailReason.FailType.IO_ERROR, new FileNotFoundException()));
            }
        }
    }

    /**
     * Listener for load: it sets the bitmap unchanged and falls back to the ic_default_image
     * resource. Its URI list is separate from the other two classes, so a URI already faded in
     * elsewhere still fades once here.
     */
    private static class DefaultImageLoadingListener extends SimpleImageLoadingListener {

        final static List<String> sList = Collections.synchronizedList(new LinkedList<String>());
        private ImageView mImageView;

        private DefaultImageLoadingListener(final ImageView imageView) {
            mImageView = imageView;
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            mImageView.setImageResource(R.drawable.ic_default_image);

            FadeInBitmapDisplayer.animate(mImageView, 500);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                mImageView.setImageBitmap(loadedImage);

                boolean firstDisplay = !sList.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(mImageView, 500);
                    sList.add(imageUri);
                }
            } else {
                onLoadingFailed(imageUri, view, new FailReason(FailReason.FailType.IO_ERROR, new FileNotFoundException()));
            }
        }
    }

    /**
     * Mutable request settings read by get, showUserImage and displayImage. getUrl may overwrite a
     * null type, so an Options object can change during a call.
     */
    public static class Options {
        /**
         * Requested decode size in pixels for getImageSize.
         */
        public int outWidth;
        public int outHeight;
        /**
         * Divisor applied to both dimensions; values of 0 or below are ignored.
         */
        public int inSampleSize;
        public ImageSizeType type = ImageSizeType.THUMBNAILS;
        /**
         * Applied to the view by get and by the four-argument displayImage before loading starts.
         */
        public ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
        public boolean isRounded = false;

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("outWidth", outWidth)
                    .add("outHeight", outHeight)
                    .add("inSampleSize", inSampleSize)
                    .add("type", type)
                    .add("scaleType", scaleType)
                    .add("isRounded", isRounded)
                    .toString();
        }
    }

    public enum ImageSizeType {ORIGINAL, THUMBNAILS}
}
