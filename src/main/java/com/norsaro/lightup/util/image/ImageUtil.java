/*
 * Static bitmap helpers that turn photos into drawables: a circular crop, a cheap blur, and an
 * upright rotation based on EXIF data, plus the default contact picture. None of them keeps state.
 * Every method that returns a drawable takes its Resources from App.getContext(), so the
 * application context must be set up first. The blur scales the bitmap down, averages it in two
 * one-dimensional boxBlur passes, and wraps the small result.
 */
package com.norsaro.lightup.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.App;

import java.io.IOException;

public final class ImageUtil {
    /** The blurred background is drawn from a copy this many times smaller. */
    private static final int BLUR_SCALE = 8;
    /**
     * Samples on each side of a pixel in one pass, so each window spans 2*4+1 = 9 pixels of the
     * downscaled copy.
     */
    private static final int BLUR_RADIUS = 4;

    private ImageUtil() {
    }

    public static Drawable getDefaultUserImage() {
        return App.getContext().getResources().getDrawable(R.drawable.ic_contact_picture_circle);
    }

    public static Drawable getDefaultRoundedImage() {
        // Returns the same drawable as getDefaultUserImage, not a rounded copy of it.
        return getDefaultUserImage();
    }

    /** The bitmap cropped to a centred circle. */
    public static Drawable getRoundedShape(final Bitmap bitmap) {
        // The output is a square with the shorter side as its edge; for a 300x200 bitmap, size is
        // 200.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the shader so the middle square of the source lines up with the output; in the
        // 300x200 example the translation is (-50, 0), dropping 50 px on each side.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // Only the disc is painted, so the corners of the new ARGB_8888 bitmap stay transparent.
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);

        return new BitmapDrawable(App.getContext().getResources(), output);
    }

    /** A blurred copy of the bitmap: scaled down, box-blurred, and stretched back when drawn. */
    public static Drawable createBlurredDrawable(final Bitmap bitmap) {
        // Math.max keeps each side at least 1 px, since a side shorter than 8 px would otherwise
        // scale to 0; an 800x600 photo becomes 100x75.
        int width = Math.max(1, bitmap.getWidth() / BLUR_SCALE);
        int height = Math.max(1, bitmap.getHeight() / BLUR_SCALE);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);

        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // A horizontal pass, then a vertical pass over its output, gives a 9x9 box average on the
        // small copy.
        int[] blurred = boxBlur(boxBlur(pixels, width, height, true), width, height, false);

        Bitmap output = Bitmap.createBitmap(blurred, width, height, Bitmap.Config.ARGB_8888);
        return new BitmapDrawable(App.getContext().getResources(), output);
    }

    private static int[] boxBlur(final int[] in, final int width, final int height, final boolean horizontal) {
        int[] out = new int[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int d = -BLUR_RADIUS; d <= BLUR_RADIUS; d++) {
                    int sx = horizontal ? x + d : x;
                    int sy = horizontal ? y : y + d;
                    // Neighbours outside the image are skipped and n counts only the samples used,
                    // so edges are averaged over fewer pixels instead of being darkened. n is
                    // never 0 because d = 0 always hits the pixel itself. At x = 0 the window
                    // holds x = 0..4, so n = 5 when width is at least 5.
                    if (sx < 0 || sy < 0 || sx >= width || sy >= height) continue;
                    int c = in[sy * width + sx];
                    // The unsigned shift keeps alpha in 0..255 even when its top bit makes the int
                    // negative.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Each average is at most 255, so the repacked channels cannot spill into one
                // another.
                out[y * width + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }

    /** The bitmap turned upright according to the EXIF orientation of the file at path. */
    public static Bitmap rotate(final Bitmap bitmap, final String path) throws IOException {
        // The ExifInterface constructor throws IOException when the file cannot be read; a missing
        // tag counts as normal orientation.
        int orientation = new ExifInterface(path)
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            // Any other orientation value returns the input bitmap itself, not a copy.
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Rotating by 90 or 270 swaps the width and height of the result; filtering smooths the
        // resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
