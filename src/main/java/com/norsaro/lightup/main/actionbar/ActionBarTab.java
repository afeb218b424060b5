/*
 * Ties each action bar tab strip to the view id that holds it and the menu screen it belongs to,
 * which ActionBarLayout uses to find and reveal strips.
 */
package com.norsaro.lightup.main.actionbar;

import com.norsaro.lightup.R;
import com.norsaro.lightup.main.menu.MenuFactory;

/**
 * Tab on action bar.
 *
 */
public enum ActionBarTab {

    FEED(R.id.tab_feed, MenuFactory.Menu.FEED),
    ALLIANCES(R.id.tab_alliance, MenuFactory.Menu.ALLIANCES),
    LEADER_BOARD(R.id.tab_leaderBoard, MenuFactory.Menu.LEADER_BOARD),
    USER_ADD(R.id.tab_userAdd, MenuFactory.Menu.USER_ADD);

    private final int mLayoutRes;
    private final MenuFactory.Menu mMenu;

    public int getLayoutRes() {
        return mLayoutRes;
    }

    public MenuFactory.Menu getMenu() {
        return mMenu;
    }

    ActionBarTab(int layoutRes, MenuFactory.Menu menu) {
        mLayoutRes = layoutRes;
        mMenu = menu;
    }
}
