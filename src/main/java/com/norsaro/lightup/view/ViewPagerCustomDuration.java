/*
 * ViewPager that, through reflection on private fields of the ViewPager class, swaps its internal
 * Scroller for one that multiplies every startScroll duration. The swap runs in each constructor
 * right after super, once ViewPager has built its own scroller. If reflection fails, the pager
 * keeps its normal scroller and setScrollDurationFactor has no effect.
 */
package com.norsaro.lightup.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager whose page-change scroll can be slowed down by a factor.
 */
public class ViewPagerCustomDuration extends ViewPager {

    private ScrollerCustomDuration mScroller;

    public ViewPagerCustomDuration(Context context) {
        super(context);
        postInitViewPager();
    }

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
    }

    /**
     * Replaces ViewPager's private scroller by one whose duration can be scaled.
     */
    private void postInitViewPager() {
        try {
            // Reusing ViewPager's own static interpolator keeps the easing curve, so only the
            // duration changes.
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);

            mScroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolator.get(null));
            scroller.set(this, mScroller);
        } catch (Exception e) {
            // Any failure, such as a field not being found, leaves mScroller null, which the
            // setter checks.
            mScroller = null;
        }
    }

    /**
     * @param scrollFactor the factor by which the scroll duration is multiplied (1 = normal)
     */
    public void setScrollDurationFactor(double scrollFactor) {
        if (mScroller != null) {
            mScroller.setScrollDurationFactor(scrollFactor);
        }
    }

    private static class ScrollerCustomDuration extends Scroller {

        private double mScrollFactor = 1;

        private ScrollerCustomDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        private void setScrollDurationFactor(double scrollFactor) {
            mScrollFactor = scrollFactor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The scaled duration is cut to an int: a 250 ms scroll with factor 2 takes 500 ms.
            super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
        }
    }
}
