/*
 * ImageView subclass whose three constructors each pass their arguments straight to the matching
 * ImageView constructor, so it can be built in code or inflated from layout XML.
 */
package com.norsaro.lightup.view.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView used for images shown in recycled rows and pages.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this form, with attrs holding the XML attributes.
     */
    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
