/*
 * Serves as the base for story holders: it finds child views inside the view given at construction
 * and applies visibility to a separate root view that each subclass picks with setRootView.
 * mRootView starts null, so setVisibility and getRootView need setRootView to have been called.
 */
package com.norsaro.lightup.view.story.holder;

import android.view.View;

import com.norsaro.lightup.view.story.BaseStoryView;

public abstract class AbstractStoryHolder implements BaseStoryView{

    private View mView;
    private View mRootView;

    protected AbstractStoryHolder(View view) {
        this.mView = view;
    }

    @Override
    public void setVisibility(int visibility) {
        this.mRootView.setVisibility(visibility);
    }

    protected View getRootView() {
        return this.mRootView;
    }

    protected void setRootView(View rootView) {
        this.mRootView = rootView;
    }

    protected View findViewById(int id) {
        return mView.findViewById(id);
    }

    /**
     * Class.cast throws ClassCastException when the view has another type, and returns null when
     * the id is absent.
     */
    protected <T> T findViewById(int id, Class<T> clz) {
        return clz.cast(mView.findViewById(id));
    }

    protected String getString(int resId) {
        return mView.getContext().getResources().getString(resId);
    }
}
