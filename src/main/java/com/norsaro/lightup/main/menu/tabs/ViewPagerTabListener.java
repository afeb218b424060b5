/*
 * Registered on both a TabHost and a ViewPager, it passes a tab change to the pager and a page
 * selection to the tab host, so the two show the same index.
 */
package com.norsaro.lightup.main.menu.tabs;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

/**
 * Keeps a TabHost and a ViewPager on the same page.
 */
class ViewPagerTabListener implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

    private final ViewPager mViewPager;
    private final TabHost mTabHost;

    ViewPagerTabListener(ViewPager viewPager, TabHost tabHost) {
        mViewPager = viewPager;
        mTabHost = tabHost;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Uses the tab index rather than tabId, so tabs and pages must be in the same order.
        mViewPager.setCurrentItem(mTabHost.getCurrentTab());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // keep the focus where it is while the tab changes
        TabWidget widget = mTabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        // The saved value is restored right after setCurrentTab, so the block covers only that one
        // call.
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mTabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
