/*
 * Horizontal row of dot indicators. makeImageViews builds the dots without attaching them; each
 * gets a state-list drawable whose selected state uses the highlight colour. addAll puts the dots
 * into the layout and the mMarkers list, and from then on on and off only flip a dot's selected
 * state by index, which alone changes its colour. Indexes outside 0..size()-1 are ignored.
 */
package com.norsaro.lightup.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * A row of page markers (dots); a marker that is "on" is drawn highlighted.
 */
public class MarkerLayout extends LinearLayout {

    private static final int MARKER_SIZE_DIP = 7;
    private static final int MARKER_MARGIN_DIP = 3;
    private static final int COLOR_ON = Color.parseColor("#ffb300");
    private static final int COLOR_OFF = Color.parseColor("#80aaaaaa");

    /**
     * Holds exactly the markers added by the last addAll, in display order; size() and every index
     * refer to this list, not to all child views.
     */
    private final List<ImageView> mMarkers = Lists.newArrayList();

    public MarkerLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public MarkerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public MarkerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
    }

    /**
     * Creates {@code count} markers, all off.
     */
    public static List<ImageView> makeImageViews(Context context, int count) {
        // Pixel sizes come from the screen density, so the 7 dp dot is 14 px at density 2.
        int size = dipToPixels(context, MARKER_SIZE_DIP);
        int margin = dipToPixels(context, MARKER_MARGIN_DIP);

        List<ImageView> imageViews = Lists.newArrayList();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(newMarkerDrawable(size));
            LayoutParams params = new LayoutParams(size, size);
            // Margins on all sides leave 6 dp between neighbouring dots.
            params.setMargins(margin, margin, margin, margin);
            imageView.setLayoutParams(params);
            imageView.setSelected(false);
            imageViews.add(imageView);
        }
        return imageViews;
    }

    /**
     * Replaces the markers by the given ones and turns the first one on.
     */
    public void addAll(List<ImageView> imageViews) {
        // Only views added by the previous addAll are removed; other children of the layout stay
        // in place.
        for (ImageView marker : mMarkers) {
            removeView(marker);
        }
        mMarkers.clear();

        for (ImageView imageView : imageViews) {
            mMarkers.add(imageView);
            addView(imageView);
        }

        // Only the first marker is set; markers that arrive already selected stay selected.
        if (!mMarkers.isEmpty()) {
            on(0);
        }
    }

    public void on(int position) {
        if (position >= 0 && position < size()) {
            mMarkers.get(position).setSelected(true);
        }
    }

    /**
     * Turns on the markers from {@code start} up to, not including, {@code end}.
     */
    public void on(int start, int end) {
        // The range is clamped to the list: on(-2, 10) with 4 markers turns on indexes 0 to 3, and
        // start >= end does nothing.
        int last = Math.min(end, size());
        for (int i = Math.max(start, 0); i < last; i++) {
            mMarkers.get(i).setSelected(true);
        }
    }

    public void off(int position) {
        if (position >= 0 && position < size()) {
            mMarkers.get(position).setSelected(false);
        }
    }

    public int size() {
        return mMarkers.size();
    }

    private static StateListDrawable newMarkerDrawable(int size) {
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches, and the empty set matches any
        // state, so the off dot has to be added last.
        drawable.addState(new int[]{android.R.attr.state_selected}, newDot(COLOR_ON, size));
        drawable.addState(new int[]{}, newDot(COLOR_OFF, size));
        return drawable;
    }

    private static GradientDrawable newDot(int color, int size) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        // Gives the oval an intrinsic size, so the ImageView has something to measure.
        dot.setSize(size, size);
        return dot;
    }

    private static int dipToPixels(Context context, int dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()));
    }
}
