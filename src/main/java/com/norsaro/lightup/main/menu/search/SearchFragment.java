/*
 * Tabbed search with three pages: featured users, suggested users and hashtag search, each given
 * the same fragment arguments. When those arguments carry a non-empty "hashtag", the hashtag tab
 * opens first, and HashTagFragment reads the same argument to start its search at once. Otherwise
 * getTagOfInitialTab returns null. The action bar title follows the selected menu's title
 * resource.
 */
package com.norsaro.lightup.main.menu.search;

import android.os.Bundle;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.app.AppTabViewPagerFragment;
import com.norsaro.lightup.google.analytics.AnalyticsTracker;
import com.norsaro.lightup.main.OnMainSelectedListener;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.main.menu.MenuFactory;
import com.norsaro.lightup.main.menu.alliance.SuggestedFragment;
import com.norsaro.lightup.main.menu.leaderboard.FeaturedUsersFragment;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Search fragment class
 */
public class SearchFragment extends AppTabViewPagerFragment implements OnMainSelectedListener {

	private static final String TAB_HERO = "HERO";
	private static final String TAB_FACEBOOK = "FACEBOOK";
	private static final String TAB_HASH_TAG = "HASH_TAG";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsTracker.sendAppTracker("Search");
	}

	@Override
	public AppFragment.BackPressed onBackPressed() {
		return super.onBackPressed();
	}

	//
	// Tab member

	@Override
	protected List<TabInfo> tabInfoList() {
		// Tab order here is the page order. The tag strings identify the tabs, and
		// getTagOfInitialTab returns one of them.
		List<TabInfo> tabInfoList = Lists.newArrayList();
		tabInfoList.add(newTab(new FeaturedUsersFragment(), getArguments(), TAB_HERO, R.drawable.search_tab_hero));
		tabInfoList.add(newTab(new SuggestedFragment(), getArguments(), TAB_FACEBOOK, R.drawable.search_tab_fb));
		tabInfoList.add(newTab(new HashTagFragment(), getArguments(), TAB_HASH_TAG, R.drawable.search_tab_hashtag));
		return tabInfoList;
	}

	@Override
	protected String getTagOfInitialTab() {
		Bundle extras = getArguments();
		// A null or empty "hashtag" returns null, so no particular tab is requested.
		if (extras != null && !Strings.isNullOrEmpty(extras.getString("hashtag"))) {
			return TAB_HASH_TAG;
		}
		return null;
	}

	@Override
	protected int getIndicatorRes() {
		return R.layout.tab_search_indicator;
	}

	@Override
	public void onActionBarChanged(MenuFactory.Menu menu, ActionBarLayout layout) {
		// Sets the action bar title from the menu's title resource.
		layout.setTitle(menu.getTitleRes());
	}
}
