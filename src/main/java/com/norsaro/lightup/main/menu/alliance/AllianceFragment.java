/*
 * Hosts the alliance screen as a non-swipeable ViewPager with two child pages, Supporting and
 * Supporters, each tied to an action bar tab. onCreateView builds the page list, sizes the
 * offscreen limit to it and attaches an adapter. When the fragment state is saved, the current tab
 * is written to preferences under the key "tab_alliance". On restore, an "alliance" argument wins
 * over the saved tab. onCreate clears that stored tab, so each newly created instance starts
 * without it.
 */
package com.norsaro.lightup.main.menu.alliance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.google.analytics.AnalyticsTracker;
import com.norsaro.lightup.main.OnMainSelectedListener;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.main.actionbar.ActionBarTab;
import com.norsaro.lightup.main.actionbar.ActionBarTabMenu;
import com.norsaro.lightup.main.menu.MenuFactory;
import com.norsaro.lightup.main.menu.tabs.ViewPagerTabsFragmentAdapter;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Alliance, Supporting, Supporters
 */
public class AllianceFragment extends AppFragment<Void> implements OnMainSelectedListener {

    /**
     * Action bar tab group whose current entry is read and set for this screen.
     */
    private static final ActionBarTab mTab = ActionBarTab.ALLIANCES;
    /**
     * Preference key for the last selected tab, stored in the "tabs" group.
     */
    private static final String mSP_KEY = "tab_alliance";
    /**
     * Page shown when the view is first built, which is Supporting in fragmentInfoList order.
     */
    private static final int TAB_DEFAULT_POSITION = 0;
    private List<AppFragment.FragmentInfo> mFragmentInfoList;
    private ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.sendAppTracker("Alliance");
        // Drops any tab stored earlier, so a freshly created fragment starts on the default page
        // unless arguments say otherwise.
        removeTabPreferences("tabs", mSP_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = onCreateView(inflater, container, resource());
        // Must be filled before getFragments() runs below, because getFragments() iterates this
        // list.
        mFragmentInfoList = fragmentInfoList();
        mViewPager = findViewById(R.id.pager, ViewPager.class);
        // Keeps every page, two here, alive off screen, so switching tabs does not destroy either
        // child.
        mViewPager.setOffscreenPageLimit(mFragmentInfoList.size());

        // Uses the child fragment manager because the pages are nested inside this fragment. Page
        // order follows mFragmentInfoList.
        final ViewPagerTabsFragmentAdapter fragmentAdapter = new ViewPagerTabsFragmentAdapter(
                getChildFragmentManager(), mViewPager, null, getFragments());
        mViewPager.setAdapter(fragmentAdapter);

        setCurrentPage(mViewPager, mTab, TAB_DEFAULT_POSITION);
        return view;
    }

    /**
     * Switches the page by tab name. A null name is ignored, and any other value is converted
     * through ActionBarTabMenu.toTabMenu.
     */
    public void setCurrentPage(String page) {
        if (page != null)
            setCurrentPage(mViewPager, ActionBarTabMenu.toTabMenu(page));
    }

    @Override
    public int resource() {
        return R.layout.fragment_nonswipe_viewpager;
    }

    @Override
    public BackPressed onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onActionBarChanged(final MenuFactory.Menu menu, final ActionBarLayout layout) {
        // Shows the title resource of the selected menu. For ALLIANCES this is the shared
        // alliances title.
        layout.setTitle(menu.getTitleRes());
    }

    /**
     * Both pages receive this fragment's own arguments bundle. The order here fixes the pager
     * positions: Supporting is 0 and Supporters is 1.
     */
    private List<AppFragment.FragmentInfo> fragmentInfoList() {
        final List<AppFragment.FragmentInfo> list = Lists.newArrayList();

        list.add(newFragment(
                new SupportingFragment(), getArguments(), ActionBarTabMenu.ALLIANCE_FOLLOWING, R.drawable.tab_following));
        list.add(newFragment(
                new SupportersFragment(), getArguments(), ActionBarTabMenu.ALLIANCE_FOLLOWERS, R.drawable.tab_follower));

        return list;
    }

    /**
     * Extracts the fragment objects in the same order as mFragmentInfoList, for the pager adapter.
     */
    private List<Fragment> getFragments(){
        final List<Fragment> fragmentList = Lists.newArrayList();
        for(final AppFragment.FragmentInfo fragmentInfo : mFragmentInfoList)
            fragmentList.add(fragmentInfo.getFragment());
        return fragmentList;
    }

    @Override
    protected void onSaveFragmentInstance() {
        super.onSaveFragmentInstance();
        // Null when no tab of this group is current, in which case nothing is saved.
        final ActionBarTabMenu currTab = getActionBarLayout().getCurrentTabMenu(mTab);
        if (currTab != null) {
            saveTabPreferences("tabs", mSP_KEY, currTab);
        }
    }

    @Override
    protected void onRestoreFragmentInstance() {
        super.onRestoreFragmentInstance();

        // An explicit "alliance" argument selects the page and the early return keeps the saved
        // preference from overriding it.
        if(getArguments() != null) {
            final String alliance = getArguments().getString("alliance");
            if (alliance != null) {
                setCurrentPage(mViewPager, ActionBarTabMenu.toTabMenu(alliance));
                return;
            }
        }

        // Otherwise falls back to the tab saved in onSaveFragmentInstance. Since onCreate removes
        // it, it only survives within this instance's lifetime.
        final ActionBarTabMenu tabMenu = getTabPreferences("tabs", mSP_KEY);
        if (tabMenu != null) {
            setCurrentPage(mViewPager, tabMenu);
        }
    }

    @Override
    public void onActionBarTabClick(View v, int position, long id) {
        // Maps a tab click position directly to the pager page of the same index.
        setCurrentPage(mViewPager, mTab, position);
    }

}
