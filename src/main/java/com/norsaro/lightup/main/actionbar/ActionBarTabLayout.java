/*
 * Horizontal strip of tab views that remembers its ActionBarTab and which ActionBarTabMenu was
 * last made current.
 */
package com.norsaro.lightup.main.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Tab layout on Action bar.
 *
 */
public class ActionBarTabLayout extends LinearLayout {

    private ActionBarTab mTab;

    public ActionBarTab getTab() {
        return mTab;
    }

    public void setTab(ActionBarTab tab) {
        mTab = tab;
    }

    /**
     * Stays null until setCurrentTab selects an existing child.
     */
    private ActionBarTabMenu mCurrentTab;

    public ActionBarTabLayout(Context context) {
        super(context);
    }

    public ActionBarTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentTab(ActionBarTabMenu tabMenu) {

        // Selects the child at the menu's position and clears the rest; for FEED_FOLLOWING
        // (position 1) on a two-child strip, child 1 is selected. The current menu is recorded
        // only if such a child exists.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (i == tabMenu.getPosition()) {
                getChildAt(i).setSelected(true);
                mCurrentTab = tabMenu;
            } else {
                getChildAt(i).setSelected(false);
            }
        }
    }

    public ActionBarTabMenu getCurrentTab() {
        return mCurrentTab;
    }
}
