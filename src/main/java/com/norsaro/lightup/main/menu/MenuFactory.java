/*
 * Maps menu identifiers to cached screen fragments and defines the main, bottom-bar and
 * left-drawer menus. Each Menu constant carries a title string resource. BottomMenu and LeftMenu
 * pair a Menu with a display position and an icon drawable. create() looks a fragment up by the
 * Menu constant's name, builds it once through createFragment() and then returns that same
 * instance on every later call. LeftMenu.valueList() turns the drawer entries into LeftMenuItem
 * objects ordered by position.
 */
package com.norsaro.lightup.main.menu;

import android.support.v4.app.Fragment;

import com.norsaro.lightup.R;
import com.norsaro.lightup.main.menu.alliance.AllianceFragment;
import com.norsaro.lightup.main.menu.exchange.ExchangeFragment;
import com.norsaro.lightup.main.menu.feed.FeedFragment;
import com.norsaro.lightup.main.menu.information.InformationFragment;
import com.norsaro.lightup.main.menu.journey.JourneyFragment;
import com.norsaro.lightup.main.menu.leaderboard.LeaderBoardFragment;
import com.norsaro.lightup.main.menu.mission.MissionListFragment;
import com.norsaro.lightup.main.menu.notification.NotificationListFragment;
import com.norsaro.lightup.main.menu.setting.SettingFragment;
import com.norsaro.lightup.main.menu.stats.StatsFragment;
import com.norsaro.lightup.main.menu.theworld.TheWorldFragment;
import com.norsaro.lightup.main.menu.useradd.UserAddFragment;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fragment Factory
 */
public final class MenuFactory {

    /**
     * Returned by main() as the starting screen, here FEED.
     */
    private static final Menu MAIN_MENU = Menu.FEED;
    /**
     * Static cache shared by the whole process, keyed by Menu constant name, so each screen
     * fragment is built once and reused.
     */
    private static Map<String, Fragment> map = new ConcurrentHashMap<String, Fragment>();

    public static Menu main() {
        return MAIN_MENU;
    }

    /**
     * Returns the cached fragment for the name, building it on first request. For example, "FEED"
     * yields the same FeedFragment every time. A null name throws NullPointerException from
     * ConcurrentHashMap. A name that is not a Menu constant makes Menu.valueOf throw
     * IllegalArgumentException, and nothing is cached for it.
     */
    public static Fragment create(final String fragmentName) {
        if (map.containsKey(fragmentName)) {
            return map.get(fragmentName);
        } else {
            map.put(fragmentName, createFragment(fragmentName));
            return map.get(fragmentName);
        }
    }

    /**
     * Linear scan of the drawer entries. STATS returns true because LeftMenu.STATS wraps it. FEED
     * and null return false.
     */
    public static boolean isLeftMenu(Menu menu) {
        for (LeftMenu e : LeftMenu.values()) {
            if (menu == e.getMenu()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for any non-null Menu constant and false for null, since values() holds every constant.
     */
    public static boolean isMenu(Menu menu) {
        for (Menu m : Menu.values()) {
            if (menu == m) {
                return true;
            }
        }
        return false;
    }

    // menu titles
    public static enum Menu {
        /**
         * Each constant holds the string resource shown as its title. SUPPORTING, SUPPORTERS and
         * ALLIANCES share one title.
         */
        INTRO(R.string.app_name),
        FEED(R.string.title_feed),
        MISSION(R.string.title_mission),
        EXCHANGE(R.string.title_exchange),
        NOTIFICATION(R.string.title_notifications),
        SUPPORTING(R.string.title_alliances),
        SUPPORTERS(R.string.title_alliances),
        STATS(R.string.title_stats),
        LEADER_BOARD(R.string.title_leader_board),
        THE_WORLD(R.string.title_the_world),
        SETTINGS(R.string.title_settings),
        INFORMATION(R.string.title_information),
        JOURNEY(R.string.title_journey),
        USER_ADD(R.string.title_useradd),
        ALLIANCES(R.string.title_alliances);
        private final int titleRes;

        private Menu(int titleRes) {
            this.titleRes = titleRes;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    //bottom menu
    public enum BottomMenu {
        /**
         * Positions 0 to 4 follow declaration order and give the slot of each bottom-bar icon.
         */
        FEED(0, Menu.FEED, R.drawable.icon_home),
        MISSION(1, Menu.MISSION, R.drawable.icon_mission),
        EXCHANGE(2, Menu.EXCHANGE, R.drawable.icon_exchange),
        NOTIFICATION(3, Menu.NOTIFICATION, R.drawable.icon_noti),
        JOURNEY(4, Menu.JOURNEY, R.drawable.icon_mypage);

        private final int mPosition;
        private final Menu mMenu;
        private final int mDrawable;

        public int getPosition() {
            return mPosition;
        }

        public Menu getMenu() {
            return mMenu;
        }

        public int getDrawable() {
            return mDrawable;
        }

        private BottomMenu(final int position, final Menu menu, final int drawable) {
            mPosition = position;
            mMenu = menu;
            mDrawable = drawable;
        }
    }

    //left menu
    public static enum LeftMenu {
        /**
         * Positions 0 to 7 give the drawer order. SUPPORTERS and SUPPORTING reuse the ALLIANCES
         * icon.
         */
        STATS(0, Menu.STATS, R.drawable.menu_icon_stat),
        LEADER_BOARD(1, Menu.LEADER_BOARD, R.drawable.menu_icon_leaderboard),
        THE_WORLD(2, Menu.THE_WORLD, R.drawable.menu_icon_world),
        SETTINGS(3, Menu.SETTINGS, R.drawable.menu_icon_settings),
        INFORMATION(4, Menu.INFORMATION, R.drawable.menu_icon_info),
        ALLIANCES(5, Menu.ALLIANCES, R.drawable.left_menu_alliances),
        SUPPORTERS(6, Menu.SUPPORTERS, R.drawable.left_menu_alliances),
        SUPPORTING(7, Menu.SUPPORTING, R.drawable.left_menu_alliances);
        private final int mPosition;
        private final Menu mMenu;
        private final int mDrawable;

        private LeftMenu(final int position, final Menu menu, final int drawable) {
            mPosition = position;
            mMenu = menu;
            mDrawable = drawable;
        }

        public int getPosition() {
            return mPosition;
        }

        public Menu getMenu() {
            return mMenu;
        }

        public int getDrawable() {
            return mDrawable;
        }

        /**
         * Builds one LeftMenuItem per drawer entry and orders the list by position. With the
         * current positions the result matches declaration order: STATS first and SUPPORTING last.
         */
        public static List<LeftMenuItem> valueList() {
            final List<LeftMenuItem> list = Lists.newArrayList();
            for (LeftMenu menu : LeftMenu.values()) {
                list.add(LeftMenuItem.of(menu.getMenu(), menu.getPosition(), menu.getDrawable()));
            }
            return sortList(list);
        }

        /**
         * Sorts the given list in place by ascending position and returns that same list.
         * Collections.sort is stable, so equal positions keep their insertion order.
         */
        private static List<LeftMenuItem> sortList(final List<LeftMenuItem> list) {
            Collections.sort(list, new Comparator<LeftMenuItem>() {
                @Override
                public int compare(final LeftMenuItem menuItem1, final LeftMenuItem menuItem2) {
                    return Ints.compare(menuItem1.getPosition(), menuItem2.getPosition());
                }
            });
            return list;
        }
    }

    /**
     * Callback for whoever reacts when the user picks a menu.
     */
    public interface OnMenuSelectedListener {

        public void onMenuSelected(MenuFactory.Menu menu);

    }

    /**
     * Builds a new fragment for a Menu constant name. SUPPORTING and SUPPORTERS have no case and
     * fall to default. Those two and INTRO get a plain empty Fragment.
     */
    private static Fragment createFragment(final String tag) {

        final Fragment fragment;
        // Throws IllegalArgumentException for a name that is not a Menu constant, before any
        // fragment is built.
        final Menu type = Menu.valueOf(tag);

        switch (type) {
            case FEED:
                fragment = new FeedFragment();
                break;
            case MISSION:
                fragment = new MissionListFragment();
                break;
            case EXCHANGE:
                fragment = new ExchangeFragment();
                break;
            case NOTIFICATION:
                fragment = new NotificationListFragment();
                break;
            case JOURNEY:
                fragment = new JourneyFragment();
                break;
            case USER_ADD:
                fragment = new UserAddFragment();
                break;
            case ALLIANCES:
                fragment = new AllianceFragment();
                break;
            case LEADER_BOARD:
                fragment = new LeaderBoardFragment();
                break;
            case THE_WORLD:
                fragment = new TheWorldFragment();
                break;
            case STATS:
                fragment = new StatsFragment();
                break;
            case SETTINGS:
                fragment = new SettingFragment();
                break;
            case INFORMATION:
                fragment = new InformationFragment();
                break;
            case INTRO:
                fragment = new Fragment();
                break;
            default:
                // not found
                fragment = new Fragment();
                break;
        }

        return fragment;
    }
}
