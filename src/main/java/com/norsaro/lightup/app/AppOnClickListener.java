package com.norsaro.lightup.app;

import android.content.Context;
import android.view.View;

/**
 * Click listener that keeps the context it was created with.
 */
public abstract class AppOnClickListener implements View.OnClickListener {

    private final Context mContext;

    protected AppOnClickListener(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
