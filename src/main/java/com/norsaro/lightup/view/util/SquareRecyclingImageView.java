/*
 * Image view that sets its measured height equal to its measured width, so whatever width the
 * parent grants, the view becomes a square of that size.
 */
package com.norsaro.lightup.view.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RecyclingImageView as high as it is wide.
 */
public class SquareRecyclingImageView extends RecyclingImageView {

    public SquareRecyclingImageView(Context context) {
        super(context);
    }

    public SquareRecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This runs after super.onMeasure so the width is already resolved. A width of 300 px
        // gives 300 x 300, and the height spec is ignored, so a fixed height in layout XML has no
        // effect.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
