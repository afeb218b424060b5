/*
 * Ring-shaped progress indicator sized to the smaller side of the view. The setters clamp or store
 * a value and call invalidate, and onDraw recomputes all geometry from the current size on every
 * draw. Only the Context constructor exists, so the view cannot be inflated from XML.
 */
package com.norsaro.lightup.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * A circular progress ring: a track, an arc of {@code percentage} percent in the foreground colour,
 * and an icon drawn in the middle.
 */
public class PercentView extends View {

    /**
     * Stroke width as a share of the ring's diameter.
     */
    private static final float STROKE_RATIO = 0.06f;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mForegroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF mArcRect = new RectF();
    private final Rect mIconRect = new Rect();

    private int mPercentage;
    private Bitmap mIconBitmap;

    public PercentView(Context context) {
        super(context);

        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setColor(Color.parseColor("#33000000"));
        mForegroundPaint.setStyle(Paint.Style.STROKE);
        mForegroundPaint.setStrokeCap(Paint.Cap.ROUND);
        mForegroundPaint.setColor(Color.WHITE);
    }

    public void setPercentage(int percentage) {
        mPercentage = Math.max(0, Math.min(100, percentage));
        invalidate();
    }

    public void setIconBitmap(Bitmap bitmap) {
        mIconBitmap = bitmap;
        invalidate();
    }

    public void setForegroundColor(int color) {
        mForegroundPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float size = Math.min(getWidth(), getHeight());
        float stroke = size * STROKE_RATIO;
        // A stroke is centred on its path, so the oval is inset by half the stroke to stay inside
        // the view. For a 200x100 view, size 100 and stroke 6 give the rectangle (53, 3, 147, 97).
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        mArcRect.set(left, top, left + size - stroke, top + size - stroke);

        mTrackPaint.setStrokeWidth(stroke);
        mForegroundPaint.setStrokeWidth(stroke);
        canvas.drawOval(mArcRect, mTrackPaint);
        if (mPercentage > 0) {
            // Starts at -90 degrees, the top, and sweeps clockwise: 25 percent gives 90 degrees.
            canvas.drawArc(mArcRect, -90f, 360f * mPercentage / 100f, false, mForegroundPaint);
        }

        if (mIconBitmap != null) {
            // The icon takes 60 percent of the space inside the ring; in the 200x100 example (100
            // - 12) * 0.6 rounds to 53 px, centred in the view.
            int iconSize = Math.round((size - stroke * 2) * 0.6f);
            int iconLeft = (getWidth() - iconSize) / 2;
            int iconTop = (getHeight() - iconSize) / 2;
            mIconRect.set(iconLeft, iconTop, iconLeft + iconSize, iconTop + iconSize);
            // A null source rectangle scales the whole bitmap into mIconRect.
            canvas.drawBitmap(mIconBitmap, null, mIconRect, mBitmapPaint);
        }
    }
}
