package com.norsaro.lightup.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Common contract of the screens built from a layout resource
 * ({@link AppFragment} and {@link AppLayout}).
 */
public interface BaseView {

    View onCreateView(LayoutInflater inflater, ViewGroup container, int resource);

    void onViewCreated();

    <V extends View> V findViewById(int id, Class<V> clz);

    View getChildView();

    void setChildView(View view);

    int resource();
}
