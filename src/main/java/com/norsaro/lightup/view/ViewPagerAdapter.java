/*
 * Pager adapter that uses the views in a list directly, both as pages and as their keys.
 */
package com.norsaro.lightup.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * PagerAdapter whose pages are the given views.
 */
public class ViewPagerAdapter<T extends View> extends PagerAdapter {

    private List<T> mList;

    public ViewPagerAdapter(List<T> list) {
        // Keeps the list itself, so changes to it appear only after notifyDataSetChanged.
        mList = list;
    }

    public void setList(List<T> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T view = mList.get(position);
        // Each view must have no parent at this point, or addView fails.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so notifyDataSetChanged removes and rebuilds all of them.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so the match is by identity.
        return view == object;
    }
}
