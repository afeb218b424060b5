package com.norsaro.lightup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that keeps a chosen row in sight when its height changes
 * (for example when the soft keyboard opens).
 */
public class FocusListView extends ListView {

    private int mFocusPosition = -1;

    public FocusListView(Context context) {
        super(context);
    }

    public FocusListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param position the row to keep visible, or -1 for none
     */
    public void setFocusPosition(int position) {
        mFocusPosition = position;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (mFocusPosition >= 0 && h != oldh) {
            final int position = mFocusPosition;
            post(new Runnable() {
                @Override
                public void run() {
                    setSelection(position);
                }
            });
        }
    }
}
