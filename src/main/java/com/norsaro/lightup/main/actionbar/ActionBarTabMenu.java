/*
 * Lists every entry on every tab strip with its view id, owning tab, index within the strip and
 * the menu it opens. ActionBarLayout uses these values to select children by index, to pick a menu
 * by position, and to wire click listeners onto each entry's view.
 */
package com.norsaro.lightup.main.actionbar;

import com.norsaro.lightup.R;
import com.norsaro.lightup.main.menu.MenuFactory;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Menu on tab on action bar.
 *
 */
public enum ActionBarTabMenu {

    /**
     * The position must match the entry's child index inside its tab strip, since selection is
     * done by index.
     */
    FEED_LIGHTUP(R.id.feed_lightupTab, ActionBarTab.FEED, 0, MenuFactory.Menu.FEED),
    FEED_FOLLOWING(R.id.feed_followingTab, ActionBarTab.FEED, 1, MenuFactory.Menu.FEED),
    /**
     * These two carry SUPPORTING and SUPPORTERS rather than ALLIANCES; ActionBarLayout maps both
     * back to ALLIANCES to find this strip.
     */
    ALLIANCE_FOLLOWING(R.id.alliance_followingImageView, ActionBarTab.ALLIANCES, 0, MenuFactory.Menu.SUPPORTING),
    ALLIANCE_FOLLOWERS(R.id.alliance_followersImageView, ActionBarTab.ALLIANCES, 1, MenuFactory.Menu.SUPPORTERS),
    LEADER_BOARD_ALLIANCE(R.id.leaderBoard_allianceImageView, ActionBarTab.LEADER_BOARD, 0, MenuFactory.Menu.LEADER_BOARD),
    LEADER_BOARD_TOPRANK(R.id.leaderBoard_topRankImageView, ActionBarTab.LEADER_BOARD, 1, MenuFactory.Menu.LEADER_BOARD),
    USER_ADD_SPOTLIGHT(R.id.userAdd_spotlightImageView, ActionBarTab.USER_ADD, 0, MenuFactory.Menu.USER_ADD),
    USER_ADD_FACEBOOK(R.id.userAdd_facebookImageView, ActionBarTab.USER_ADD, 1, MenuFactory.Menu.USER_ADD);

    private final int mViewRes;
    private final ActionBarTab mTab;
    private final int mPosition;
    private final MenuFactory.Menu mMenu;

    public int getViewRes() {
        return mViewRes;
    }

    public ActionBarTab getTab() {
        return mTab;
    }

    public int getPosition() {
        return mPosition;
    }

    public MenuFactory.Menu getMenu() {
        return mMenu;
    }

    ActionBarTabMenu(int viewRes, ActionBarTab tab, int position, MenuFactory.Menu menu) {
        mViewRes = viewRes;
        mTab = tab;
        mPosition = position;
        mMenu = menu;
    }

    /**
     * Returns null when the name matches no constant, including a null name, because valueOf
     * throws and the exception is caught.
     */
    public static ActionBarTabMenu toTabMenu(String tabName) {

        try {
            return ActionBarTabMenu.valueOf(tabName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get sorted tab list for tab menu.
     * @param tab tab
     * @return sorted list of tab
     */
    public static List<ActionBarTabMenu> getTabMenuList(ActionBarTab tab) {

        // Filters every constant down to those of the given tab; for ALLIANCES this gives
        // ALLIANCE_FOLLOWING then ALLIANCE_FOLLOWERS, and a tab with no entries gives an empty
        // list.
        List<ActionBarTabMenu> list = Lists.newArrayList();
        for (ActionBarTabMenu tabMenu : ActionBarTabMenu.values()) {
            if (tabMenu.getTab() == tab) {
                list.add(tabMenu);
            }
        }
        return sortListByPosition(list);
    }

    private static List<ActionBarTabMenu> sortListByPosition(final List<ActionBarTabMenu> list) {

        // Sorts the given list in place by ascending position and returns that same list, so index
        // i holds the entry at position i when positions run 0, 1, and so on.
        Collections.sort(list, new Comparator<ActionBarTabMenu>() {
            @Override
            public int compare(ActionBarTabMenu tabMenu, ActionBarTabMenu tabMenu2) {
                Integer i1 = tabMenu.getPosition();
                Integer i2 = tabMenu2.getPosition();
                return i1.compareTo(i2);
            }
        });
        return list;
    }
}
