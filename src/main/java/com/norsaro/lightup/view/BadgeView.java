/*
 * Count badge that places itself in the top-right corner of another view. setTargetView makes sure
 * the badge's parent is a FrameLayout, wrapping the target in a new one when needed, because the
 * badge's layout params and their top-right gravity only take effect there. setBadgeCount updates
 * the text and shows the badge only for positive counts.
 */
package com.norsaro.lightup.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge drawn over the corner of a target view; hidden when the count is 0.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);

        // Converted at run time from the screen density, so 4 dp is 8 px at density 2.
        int padding = dipToPixels(4);
        setPadding(padding, 0, padding, 0);
        setMinWidth(dipToPixels(16));
        setMinHeight(dipToPixels(16));
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#d3321b"));
        // Half of the 16 dp minimum height, so a badge at minimum height gets fully rounded ends.
        background.setCornerRadius(dipToPixels(8));
        setBackgroundDrawable(background);

        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        // Hidden until setBadgeCount receives a count above 0.
        setVisibility(View.GONE);
    }

    /**
     * Places the badge over the target: in the target's FrameLayout parent, or in a FrameLayout
     * that takes the target's place.
     */
    public void setTargetView(View target) {
        // A view can have only one parent, so the badge first leaves any previous target.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }

        // When the target has no parent yet, neither branch runs and the badge stays detached.
        ViewParent parent = target.getParent();
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).addView(this);
        } else if (parent instanceof ViewGroup) {
            ViewGroup parentContainer = (ViewGroup) parent;
            // The index and layout params are read before the target is removed, so the wrapper
            // takes the target's slot and size in its parent.
            int index = parentContainer.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parentContainer.removeView(target);

            FrameLayout badgeContainer = new FrameLayout(getContext());
            parentContainer.addView(badgeContainer, index, targetParams);
            // The target fills the wrapper, and the badge is added after it so it is drawn on top.
            badgeContainer.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            badgeContainer.addView(this);
        }
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        // The text is set even for 0 or negative counts; for those the badge is only hidden.
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    private int dipToPixels(int dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics()));
    }
}
