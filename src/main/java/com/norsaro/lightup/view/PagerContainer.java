/*
 * Parent for a ViewPager that draws its neighbouring pages and makes them swipeable. With clipping
 * off, pages beyond the pager's bounds stay visible. Touches that reach this container's own
 * onTouchEvent are shifted and passed on to the pager. The pager must be the first child of the
 * inflated layout, since it is only looked up in onFinishInflate.
 */
package com.norsaro.lightup.view;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout around a ViewPager (its first child) that lets the pager show its neighbouring
 * pages: children are not clipped and touches outside the pager are handed to it.
 */
public class PagerContainer extends FrameLayout {

    private ViewPager mPager;
    private final Point mCenter = new Point();
    private final Point mInitialTouch = new Point();

    public PagerContainer(Context context) {
        super(context);
        setClipChildren(false);
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPager = (ViewPager) getChildAt(0);
    }

    public ViewPager getViewPager() {
        return mPager;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The container's centre, used as the point each forwarded gesture starts from.
        mCenter.x = w / 2;
        mCenter.y = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // The missing break is needed so the down event is shifted too.
            case MotionEvent.ACTION_DOWN:
                mInitialTouch.x = (int) ev.getX();
                mInitialTouch.y = (int) ev.getY();
            default:
                // Every event of a gesture gets the same shift, which moves the down point to the
                // centre and keeps relative motion. With centre (300, 200) and a down at (50,
                // 200), a move to (20, 200) reaches the pager at (270, 200), a 30 px swipe.
                ev.offsetLocation(mCenter.x - mInitialTouch.x, mCenter.y - mInitialTouch.y);
                break;
        }
        return mPager.dispatchTouchEvent(ev);
    }
}
