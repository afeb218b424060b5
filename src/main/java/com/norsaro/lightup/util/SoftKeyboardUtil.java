/*
 * Infers keyboard visibility from layout passes: on each global layout it compares the window's
 * full height with the visible frame and notifies listeners only when the state flips. It
 * registers itself in the constructor, so no separate start call is needed.
 */
package com.norsaro.lightup.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Watches the root view's visible height and tells its listeners when the soft keyboard
 * opens or closes. Stops watching when the view leaves its window.
 */
public class SoftKeyboardUtil implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Gaps at or below this many dp are not taken as an open keyboard.
     */
    private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

    private final List<SoftKeyboardStateListener> mListeners = new LinkedList<SoftKeyboardStateListener>();
    private final View mRootView;
    /**
     * Last reported state; it starts closed, so a keyboard that is already open is reported on the
     * first layout pass.
     */
    private boolean mSoftKeyboardOpened;

    public SoftKeyboardUtil(View rootView) {
        mRootView = rootView;

        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onViewDetachedFromWindow(View v) {
                // Removing both listeners on detach drops the view's references to this object.
                v.getViewTreeObserver().removeGlobalOnLayoutListener(SoftKeyboardUtil.this);
                v.removeOnAttachStateChangeListener(this);
            }
        });
    }

    @Override
    public void onGlobalLayout() {
        final Rect r = new Rect();
        mRootView.getWindowVisibleDisplayFrame(r);

        // Height hidden from the visible frame; e.g. a root of 1920 px with a frame from 0 to 1100
        // gives 820.
        final int heightDiff = mRootView.getRootView().getHeight() - (r.bottom - r.top);
        // The dp threshold in pixels; at density 2.0 it is 200 px.
        final float threshold = KEYBOARD_MIN_HEIGHT_DP * mRootView.getResources().getDisplayMetrics().density;

        // Only changes of state notify; a gap exactly equal to the threshold keeps the current
        // state.
        if (!mSoftKeyboardOpened && heightDiff > threshold) {
            mSoftKeyboardOpened = true;
            for (SoftKeyboardStateListener listener : mListeners) {
                listener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (mSoftKeyboardOpened && heightDiff < threshold) {
            mSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : mListeners) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    /**
     * A listener added while the keyboard is open hears nothing until it closes.
     */
    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        mListeners.add(listener);
    }

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }
}
