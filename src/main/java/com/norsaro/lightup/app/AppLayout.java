/*
 * Gives a RelativeLayout subclass a fragment-like setup. Each constructor inflates the subclass's
 * layout resource into the view, keeps the inflated root as the child view, reapplies its layout
 * params and then calls onViewCreated. Subclasses look up their widgets there, through the child
 * view.
 */
package com.norsaro.lightup.app;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Base layout class: inflates {@link #resource()} into itself when it is constructed,
 * then calls {@link #onViewCreated()}.
 */
public abstract class AppLayout extends RelativeLayout implements BaseView {

    private View mChildView;

    public AppLayout(Context context) {
        super(context);
        initialize(context);
    }

    public AppLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AppLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * This runs inside the superclass constructor, before a subclass's field initializers. Fields
     * assigned in onViewCreated must be declared without an initializer, or the initializer
     * overwrites them afterwards.
     */
    private void initialize(Context context) {
        View view = onCreateView(LayoutInflater.from(context), this);
        setChildView(view);
        view.setLayoutParams(getChildViewParams());
        onViewCreated();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return onCreateView(inflater, container, resource());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, int resource) {
        // Inflating against the container with attachToRoot false gives the root RelativeLayout
        // params from its own attributes. The view is then added by hand, so the caller gets the
        // inflated root back rather than the container.
        View view = inflater.inflate(resource, container, false);
        container.addView(view);
        return view;
    }

    @Override
    public void onViewCreated() {

    }

    /**
     * Layout params of the child view; by default the ones of the inflated layout's root.
     */
    protected RelativeLayout.LayoutParams getChildViewParams() {
        return (RelativeLayout.LayoutParams) getChildView().getLayoutParams();
    }

    @Override
    public <V extends View> V findViewById(int id, Class<V> clz) {
        return clz.cast(getChildView().findViewById(id));
    }

    @Override
    public View getChildView() {
        return mChildView;
    }

    @Override
    public void setChildView(View view) {
        mChildView = view;
    }

    /**
     * Subclasses override this with their layout; the default 0 names no layout to inflate.
     */
    @Override
    public int resource() {
        return 0;
    }

    /**
     * Finishes the activity hosting this layout.
     */
    public void finish() {
        ((Activity) getContext()).finish();
    }
}
