/*
 * Shows two pages, featured users and suggested users, in a non-swiping ViewPager driven by the
 * USER_ADD action bar tabs. onCreateView builds the FragmentInfo list, then the pager and an
 * adapter over those fragments with no TabHost, so pages change only through setCurrentPage calls.
 * Those calls come from tab clicks, a menu name, or a tab restored from preferences. The current
 * tab is saved under "tabs"/"tab_useradd" when instance state is saved, and onCreate removes that
 * entry each time the fragment is created.
 */
package com.norsaro.lightup.main.menu.useradd;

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
import com.norsaro.lightup.main.menu.alliance.SuggestedFragment;
import com.norsaro.lightup.main.menu.leaderboard.FeaturedUsersFragment;
import com.norsaro.lightup.main.menu.tabs.ViewPagerTabsFragmentAdapter;
import com.google.common.collect.Lists;

import java.util.List;

public class UserAddFragment extends AppFragment<Void> implements OnMainSelectedListener {
    
    /**
     * Page 0 is the first entry of fragmentInfoList, the featured users page.
     */
    private static final int TAB_DEFAULT_POSITION = 0;
    private static final ActionBarTab mTab = ActionBarTab.USER_ADD;
    private static final String mSP_KEY = "tab_useradd";
    private List<FragmentInfo> mFragmentInfoList;
    private ViewPager mViewPager;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.sendAppTracker("UserAdd");
        // The saved tab is cleared on every creation, so a tab stored by an earlier instance is
        // not read on restore.
        removeTabPreferences("tabs", mSP_KEY);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This inflates resource() and must run before findViewById below looks up the pager.
        View view = onCreateView(inflater, container, resource());
        mFragmentInfoList = fragmentInfoList();
        mViewPager = findViewById(R.id.pager, ViewPager.class);
        // The limit equals the page count (2), so no page is destroyed when switching tabs.
        mViewPager.setOffscreenPageLimit(mFragmentInfoList.size());
        // A null TabHost makes the adapter skip listener wiring.
        ViewPagerTabsFragmentAdapter fragmentAdapter = new ViewPagerTabsFragmentAdapter(getChildFragmentManager(), mViewPager, null, getFragments());
        mViewPager.setAdapter(fragmentAdapter);
        setCurrentPage(mViewPager, mTab, TAB_DEFAULT_POSITION);
        return view;
    }
    
    /**
     * mViewPager is assigned only in onCreateView, so callers must wait until the view exists; a
     * null menu name is ignored.
     */
    public void setCurrentPage(String menu) {
        if (menu != null) {
            setCurrentPage(mViewPager, ActionBarTabMenu.toTabMenu(menu));
        }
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
    public void onActionBarChanged(MenuFactory.Menu menu, ActionBarLayout actionBarLayout) {
        actionBarLayout.setTitle(menu.getTitleRes());
    }
    
    private List<FragmentInfo> fragmentInfoList() {
        List<FragmentInfo> list = Lists.newArrayList();
        // Both pages get this fragment's own arguments bundle, which is the activity's intent
        // extras.
        list.add(newFragment(new FeaturedUsersFragment(), getArguments(), ActionBarTabMenu.USER_ADD_SPOTLIGHT, R.drawable.tab_spotlight));
        list.add(newFragment(new SuggestedFragment(), getArguments(), ActionBarTabMenu.USER_ADD_FACEBOOK, R.drawable.tab_facebook));
        return list;
    }
    
    private List<Fragment> getFragments() {
        List<Fragment> list = Lists.newArrayList();
        // The fragments keep the order of the info list, so page 1 is the suggested users page.
        for (FragmentInfo info : mFragmentInfoList) {
            list.add(info.getFragment());
        }
        return list;
    }
    
    @Override
    protected void onSaveFragmentInstance() {
        super.onSaveFragmentInstance();
        // Save the current tab
        ActionBarTabMenu tabMenu = getActionBarLayout().getCurrentTabMenu(mTab);
        // Nothing is saved when the action bar reports no current tab for USER_ADD.
        if (tabMenu != null) {
            saveTabPreferences("tabs", mSP_KEY, tabMenu);
        }
    }
    
    @Override
    protected void onRestoreFragmentInstance() {
        super.onRestoreFragmentInstance();
        // Restore the saved tab
        ActionBarTabMenu tabMenu = getTabPreferences("tabs", mSP_KEY);
        if (tabMenu != null) {
            setCurrentPage(mViewPager, tabMenu);
        }
    }
    
    @Override
    public void onActionBarTabClick(View view, int position, long id) {
        // The clicked tab's position is used directly as the page index.
        setCurrentPage(mViewPager, mTab, position);
    }
    
}
