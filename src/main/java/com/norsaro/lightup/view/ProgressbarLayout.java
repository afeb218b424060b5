/*
 * Shows a full-screen overlay with a centered progress spinner, built in code rather than from a
 * layout resource. onCreateView wraps one ProgressBar in a RelativeLayout centered both ways, and
 * getChildViewParams lets that child fill the overlay. onViewCreated makes the overlay focusable
 * and clickable, so taps land on it and not on views behind it. show and hide switch visibility at
 * once, while showAnimation and hideAnimation hand the change to AnimationUtil.
 */
package com.norsaro.lightup.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppLayout;
import com.norsaro.lightup.util.AnimationUtil;
import com.norsaro.lightup.util.Logger;

public final class ProgressbarLayout extends AppLayout {

    public ProgressbarLayout(Context context) {
        super(context);
    }

    public ProgressbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressbarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        setBackgroundResource(R.color.bg_progress_bar_layout);
        RelativeLayout layout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The default progressBarStyle draws an indeterminate spinning wheel, so no progress value
        // is ever set.
        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
        layout.addView(progressBar, params);
        // The wrapper is added to the container here and also returned to the caller.
        container.addView(layout);
        return layout;
    }

    @Override
    protected RelativeLayout.LayoutParams getChildViewParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Focus lets the key listener below receive key events.
        setFocusable(true);
        setClickable(true);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Logger.e("KEYCODE_BACK");
                }
                if (keyCode == KeyEvent.KEYCODE_BACKSLASH) {
                    Logger.e("KEYCODE_BACKSLASH");
                }
                // Returning false leaves the event unhandled, so Back and other keys still reach
                // the usual handlers; this listener only logs them.
                return false;
            }
        });
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void showAnimation() {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one; postAtFrontOfQueue runs the task before messages already waiting
        // there.
        new Handler().postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                AnimationUtil.getInstance().showView(ProgressbarLayout.this);
                show();
                try {
                    // Blocks the looper thread for 10 ms after the animation starts, and an
                    // interrupt during the sleep is ignored.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        });
    }

    public void hide() {
        // GONE also removes the overlay from layout, unlike INVISIBLE.
        setVisibility(View.GONE);
    }

    public void hideAnimation() {
        // Unlike showAnimation, this does not set visibility itself, so the final state depends on
        // AnimationUtil.hideView.
        AnimationUtil.getInstance().hideView(this);
    }
}
