/*
 * Hosts a user's stats as a tabbed pager of four sub-screens: stats, badges, missions and changes.
 * Each sub-screen is given this fragment's own arguments, so all of them read the same parcelled
 * "user". Building the tab list also clears the app cache and sets the action bar title from the
 * user's hero name. The "notification_category" argument decides whether the pager opens on the
 * badges tab.
 */
package com.norsaro.lightup.main.menu.stats;

import android.os.Bundle;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.app.AppTabViewPagerFragment;
import com.norsaro.lightup.google.analytics.AnalyticsTracker;
import com.norsaro.lightup.main.OnMainSelectedListener;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.main.menu.MenuFactory;
import com.norsaro.lightup.main.menu.notification.NotificationHelper;
import com.norsaro.lightup.main.menu.stats.sub.StatsBadgesFragment;
import com.norsaro.lightup.main.menu.stats.sub.StatsChangesFragment;
import com.norsaro.lightup.main.menu.stats.sub.StatsMissionFragment;
import com.norsaro.lightup.main.menu.stats.sub.StatsUserFragment;
import com.norsaro.lightup.model.User;
import com.google.common.collect.Lists;

import java.util.List;

public class StatsFragment extends AppTabViewPagerFragment implements OnMainSelectedListener {
    /**
     * Tab tags; getTagOfInitialTab returns one of these to pick the opening tab.
     */
    private static final String TAB_STATS = "STATS";
    private static final String TAB_BADGES = "BADGES";
    private static final String TAB_MISSION = "MISSION";
    private static final String TAB_CHANGES = "CHANGES";
    private static final String TAB_KEYWORD = "KEYWORD";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsTracker.sendAppTracker("Stats");
    }

    @Override
    public AppFragment.BackPressed onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    protected List<TabInfo> tabInfoList() {
        // Cleared each time the base class asks for the tab list, before the tabs are built.
        App.getCache().clear();

        List<TabInfo> tabInfoList = Lists.newArrayList();
        // The order of these adds is the tab order, and every sub-fragment is handed the same
        // arguments Bundle.
        tabInfoList.add(newTab(new StatsUserFragment(), getArguments(), TAB_STATS, R.drawable.stats_user));
        tabInfoList.add(newTab(new StatsBadgesFragment(), getArguments(), TAB_BADGES, R.drawable.stats_badges));
        tabInfoList.add(newTab(new StatsMissionFragment(), getArguments(), TAB_MISSION, R.drawable.stats_missions));
        tabInfoList.add(newTab(new StatsChangesFragment(), getArguments(), TAB_CHANGES, R.drawable.stats_changes));

        // Requires a "user" argument, as StatsActivity puts in; without one, setting the title
        // throws.
        User user = getArguments().getParcelable("user");
        getActionBarLayout().setTitle(user.getHeroName().toUpperCase());

        return tabInfoList;
    }

    @Override
    protected String getTagOfInitialTab() {
        String tag = null;

        if (getArguments() != null) {
            // -1 is the default and never equals an enum ordinal, since ordinals start at 0. For
            // example, an intent with no category leaves tag null.
            int category = getArguments().getInt("notification_category", -1);
            if (category == NotificationHelper.Category.USER_STATS_BADGE.ordinal()) {
                tag = TAB_BADGES;
            }
        }

        // Null unless the notification category is the badge one.
        return tag;
    }

    @Override
    public void onActionBarChanged(MenuFactory.Menu menu, ActionBarLayout actionBarLayout) {
        // Here the title comes from the menu's string resource, not from the hero name.
        actionBarLayout.setTitle(menu.getTitleRes());
    }
}
