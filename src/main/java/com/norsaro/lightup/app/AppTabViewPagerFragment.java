/*
 * Builds, entirely in code, a tab strip above a ViewPager and pairs each tab with a child fragment
 * shown as a page. Subclasses describe the tabs through tabInfoList, and optionally an initial tab
 * tag and an indicator layout. onCreateView builds the view tree and stores the TabHost and
 * ViewPager fields. onViewCreated then fills them with one tab spec and one page per TabInfo, in
 * list order. Keeping tab and page selection in step is handed to ViewPagerTabsFragmentAdapter and
 * ViewPagerTabAdapterTask, which receive both views.
 */
package com.norsaro.lightup.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.norsaro.lightup.R;
import com.norsaro.lightup.main.menu.tabs.ViewPagerTabAdapterTask;
import com.norsaro.lightup.main.menu.tabs.ViewPagerTabsFragmentAdapter;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Fragment showing its child fragments in a ViewPager with a row of tabs above it.
 */
public abstract class AppTabViewPagerFragment extends AppFragment<Void> {

    /**
     * Both fields are set only by createTabView, so onViewCreated depends on onCreateView having
     * run first.
     */
    private TabHost mTabHost;
    private ViewPager mViewPager;

    /**
     * The tabs to show, in order.
     */
    protected abstract List<TabInfo> tabInfoList();

    /**
     * Tag of the tab selected first; {@code null} for the first tab.
     */
    protected String getTagOfInitialTab() {
        return null;
    }

    /**
     * Layout of a tab indicator (an ImageView showing the tab drawable); 0 for the default one.
     */
    protected int getIndicatorRes() {
        return 0;
    }

    /**
     * The arguments are attached to the fragment before it is wrapped, so each page can read them
     * once it is created. Tabs are made through this method because the TabInfo constructor is
     * private.
     */
    protected TabInfo newTab(Fragment fragment, Bundle args, String tag, int drawableRes) {
        fragment.setArguments(args);
        return new TabInfo(fragment, tag, drawableRes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createTabView(inflater.getContext());
        setChildView(view);
        return view;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // Tab specs and fragments are added in the same loop, so tab i and page i always come from
        // the same TabInfo.
        List<Fragment> fragments = Lists.newArrayList();
        for (TabInfo tabInfo : tabInfoList()) {
            TabHost.TabSpec spec = mTabHost.newTabSpec(tabInfo.getTag())
                    .setIndicator(createIndicator(tabInfo))
                    .setContent(new EmptyTabContentFactory(getActivity()));
            mTabHost.addTab(spec);
            fragments.add(tabInfo.getFragment());
        }
        // every page stays attached, so a tab reached by a jump is visible when it is selected
        mViewPager.setOffscreenPageLimit(fragments.size());

        // The child fragment manager is used because the pages are nested inside this fragment.
        ViewPagerTabsFragmentAdapter adapter = new ViewPagerTabsFragmentAdapter(getChildFragmentManager(),
                mViewPager, mTabHost, fragments);
        ViewPagerTabAdapterTask.execute(mTabHost, mViewPager, adapter, getTagOfInitialTab());
    }

    private View createTabView(Context context) {
        FrameLayout root = new FrameLayout(context);

        // TabHost.setup() looks up its children by the framework ids tabs and tabcontent. Those
        // ids must stay as they are, and setup may run only after both children are added.
        mTabHost = new TabHost(context, null);
        mTabHost.setId(android.R.id.tabhost);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        TabWidget tabWidget = new TabWidget(context);
        tabWidget.setId(android.R.id.tabs);
        layout.addView(tabWidget, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout tabContent = new FrameLayout(context);
        tabContent.setId(android.R.id.tabcontent);
        // The 0x0 content frame satisfies TabHost but takes no space; the ViewPager below it shows
        // the pages.
        layout.addView(tabContent, new LinearLayout.LayoutParams(0, 0));

        mViewPager = new ViewPager(context);
        mViewPager.setId(R.id.pager);
        // Height 0 with weight 1 lets the pager take all the height left under the tab strip.
        layout.addView(mViewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        mTabHost.addView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTabHost.setup();

        root.addView(mTabHost, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // This frame is added after the TabHost, so when made visible it is drawn over the tabs
        // and pages; it starts hidden.
        FrameLayout progressLayout = new FrameLayout(context);
        progressLayout.setId(R.id.progressLayout);
        progressLayout.setVisibility(View.GONE);
        root.addView(progressLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return root;
    }

    private View createIndicator(TabInfo tabInfo) {
        ImageView imageView;
        if (getIndicatorRes() != 0) {
            // The custom indicator layout must have an ImageView as its root. Inflating against
            // the TabWidget without attaching gives it LinearLayout params, which the cast below
            // relies on.
            imageView = (ImageView) LayoutInflater.from(getActivity())
                    .inflate(getIndicatorRes(), mTabHost.getTabWidget(), false);
        } else {
            imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(0,
                    getResources().getDimensionPixelSize(R.dimen.action_bar_height)));
        }
        // tabs share the width equally
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // With three tabs, each indicator gets a third of the strip width, whatever width its
        // layout declared.
        params.width = 0;
        params.weight = 1f;
        imageView.setImageResource(tabInfo.getDrawableRes());
        return imageView;
    }

    /**
     * A tab of this fragment: the fragment shown in the pager, the tab tag and its drawable.
     */
    public static class TabInfo {
        private final Fragment mFragment;
        private final String mTag;
        private final int mDrawableRes;

        private TabInfo(Fragment fragment, String tag, int drawableRes) {
            mFragment = fragment;
            mTag = tag;
            mDrawableRes = drawableRes;
        }

        public Fragment getFragment() {
            return mFragment;
        }

        public String getTag() {
            return mTag;
        }

        public int getDrawableRes() {
            return mDrawableRes;
        }
    }

    /**
     * The pages live in the ViewPager, so the TabHost content is an empty view.
     */
    private static class EmptyTabContentFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        private EmptyTabContentFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View view = new View(mContext);
            view.setMinimumWidth(0);
            view.setMinimumHeight(0);
            return view;
        }
    }
}
