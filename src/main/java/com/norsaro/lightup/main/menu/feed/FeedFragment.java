/*
 * Shows the story feed in a pull-to-refresh endless list with two tabs, a keyword search panel and
 * a dismissible keyword banner. Every fetch goes through updateStoryList, which stores the request
 * bundle in mExtra and restarts a loader whose ID selects the endpoint in onLoaderCreate.
 * onLoaderFinished either appends a page (ID_STORY_PULL_UP) or replaces the whole list, then
 * destroys the loader. mExtra is shared state: it carries the "last_id" paging cursor, which the
 * scroll listener sets and refresh and tab switches clear. It also carries LOADER_ID, which
 * pull-to-refresh reads to reload the current feed.
 */
package com.norsaro.lightup.main.menu.feed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppEndlessFragment;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.database.service.TutorialService;
import com.norsaro.lightup.google.analytics.AnalyticsTracker;
import com.norsaro.lightup.main.MainActivity;
import com.norsaro.lightup.main.OnMainSelectedListener;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.main.actionbar.ActionBarTab;
import com.norsaro.lightup.main.actionbar.ActionBarTabMenu;
import com.norsaro.lightup.main.menu.MenuFactory;
import com.norsaro.lightup.main.menu.usagetutorial.FeedUsageTutorialActivity;
import com.norsaro.lightup.model.Keyword;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.util.DimensionUtil;
import com.norsaro.lightup.view.EndlessPauseOnScrollListener;
import com.norsaro.lightup.view.story.StoryView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class FeedFragment extends AppEndlessFragment<PullToRefreshListView, Story, StoryView> implements OnMainSelectedListener {
    /**
     * Bundle key under which mExtra records the loader ID of the current tab, for pull-to-refresh
     * to reuse.
     */
    private static final String LOADER_ID = "LOADER_ID";
    private static final ActionBarTab mTab = ActionBarTab.FEED;
    private FeedSearchLayout mSearchLayout;
    private ViewGroup mTopLayout;
    private TextView mTopTextView;
    private ImageView mTopImageView;

    /**
     * Tab positions, compared against the position passed to onActionBarTabClick.
     */
    private static final int TAB_LIGHTUP = 0;
    private static final int TAB_FOLLOWING = 1;

    /**
     * Read by onLoaderCreate to pick the endpoint for paging, so it must be updated before the
     * next page is requested.
     */
    private int mCurrentTab = TAB_LIGHTUP;
    /**
     * Current request bundle, passed to loaders and reused for paging and refresh; it is replaced
     * whenever updateStoryList is given a new one.
     */
    private Bundle mExtra;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsTracker.sendAppTracker("Feed");
        // The progress dialog is dismissed only when the host is a MainActivity.
        if (getActivity() instanceof MainActivity) {
            final MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.dismissProgressDialogFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = onCreateView(inflater, container, R.layout.fragment_feed);

        mSearchLayout = (FeedSearchLayout) v.findViewById(R.id.searchLayout);
        mSearchLayout.setOnKeywordResultListener(new OnKeywordResult());
        // The search panel stays hidden until the menu key toggles it.
        mSearchLayout.setVisibility(View.GONE);

        initTopLayout(v);

        return v;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // Must run before initLoader, because it creates mExtra, which initLoader passes to the
        // loader and setExtra writes into.
        initPullToRefresh();
        // todo 이 부분에 대한 일반화를 잘 할 수 없을까 ?
        setEndlessAdapter(new FeedAdapter(getActivity()));
        enableEndlessMode();

        TutorialService tutorialService = new TutorialService();
        // The tutorial is shown once: the flag is cleared before it launches, and the progress bar
        // is shown only when the tutorial is skipped.
        if (tutorialService.isShowFeed()) {
            tutorialService.setShowFeed(false);
            Intent i = new Intent(getActivity(), FeedUsageTutorialActivity.class);
            startActivity(i);
        } else {
            FrameLayout progressLayout = findViewById(R.id.progressLayout, FrameLayout.class);
            onViewProgressbar(progressLayout);
        }

        initLoader();
    }

    private void initPullToRefresh() {
        mExtra = new Bundle();

        getEndlessView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                mExtra.keySet().remove("last_id"); // 리스트를 기존 값을 기준으로 갱신해야 한다.
                // When LOADER_ID was never set, getInt returns 0. That matches no FeedFactory ID,
                // so onLoaderCreate falls through to STORY_LIST with mExtra as params.
                updateStoryList(mExtra.getInt(LOADER_ID), mExtra);
            }
        });

        // A blank footer sized from listView_footer_margin_feed leaves space below the last story.
        View v = new View(getActivity());
        final int height = DimensionUtil.dimenToPx_int(getResources(), R.dimen.listView_footer_margin_feed);
        v.setLayoutParams(new AbsListView.LayoutParams(0, height));
        getEndlessView().getRefreshableView().addFooterView(v);
    }

    private void initTopLayout(View v) {
        mTopLayout = (ViewGroup) v.findViewById(R.id.topLayout);
        mTopTextView = (TextView) v.findViewById(R.id.topTextView);
        mTopImageView = (ImageView) v.findViewById(R.id.topImageView);
        v.findViewById(R.id.topCloseImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the unfiltered first page with a fresh empty bundle, dropping the
                // keyword, last_id and LOADER_ID.
                updateStoryList(FeedFactory.ID_STORY_INIT);

                mTopLayout.setVisibility(View.GONE);
            }
        });

        // The banner stays hidden until a keyword search fills it.
        mTopLayout.setVisibility(View.GONE);
    }

    private void initLoader() {
        // On first creation mCurrentTab is TAB_LIGHTUP, so the INIT loader starts. The following
        // branch also records LOADER_ID so that pull-to-refresh reloads the SUPPORT feed.
        switch (mCurrentTab) {
            case TAB_LIGHTUP: {
                getActionBarLayout().setCurrentTabMenu(mTab, TAB_LIGHTUP);
                initLoader(FeedFactory.ID_STORY_INIT, mExtra);
                break;
            }
            case TAB_FOLLOWING: {
                getActionBarLayout().setCurrentTabMenu(mTab, TAB_FOLLOWING);
                initLoader(FeedFactory.ID_STORY_SUPPORT, mExtra);
                setExtra(FeedFactory.ID_STORY_SUPPORT);
                break;
            }
        }
    }

    @Override
    public AppFragment.BackPressed onBackPressed() {
        AppFragment.BackPressed backPressed = AppFragment.BackPressed.EXIT_ACTIVITY;
        // Each back press closes one layer, the search panel first and then the banner; only when
        // both are hidden does it return EXIT_ACTIVITY.
        if (mSearchLayout.getVisibility() == View.VISIBLE) {
            mSearchLayout.setVisibility(View.GONE);

            backPressed = AppFragment.BackPressed.NOTHING;
        } else if (mTopLayout.getVisibility() == View.VISIBLE) {
            mTopLayout.setVisibility(View.GONE);

            backPressed = AppFragment.BackPressed.NOTHING;
        }

        return backPressed;
    }

    @Override
    public void onMenuKeyDown() {
        mSearchLayout.setVisibility(mSearchLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public Loader<List<Story>> onLoaderCreate(int id, Bundle args) {
        Loader<List<Story>> loader;

        // INIT ignores args and sends an empty bundle, so neither last_id nor a keyword reaches
        // the first page. PULL_UP picks its endpoint by the current tab, so paging continues that
        // tab's own feed. Any other ID (PULL_DOWN, OPTION, MISSION or 0) falls to STORY_LIST with
        // args; for example, OPTION from a search sends its "keyword" there.
        if (id == FeedFactory.ID_STORY_INIT) {
            loader = new FeedLoader(getActivity(), URLFactory.toString(URLFactory.URL.STORY_LIST), new Bundle());
        } else if (id == FeedFactory.ID_STORY_POPULAR) {
            loader = new FeedLoader(getActivity(), URLFactory.toString(URLFactory.URL.STORY_POPULAR), args);
        } else if (id == FeedFactory.ID_STORY_SPOTLIGHT) {
            loader = new FeedLoader(getActivity(), URLFactory.toString(URLFactory.URL.STORY_SPOTLIGHT), args);
        } else if (id == FeedFactory.ID_STORY_SUPPORT) {
            loader = new FeedLoader(getActivity(), URLFactory.toString(URLFactory.URL.STORY_SUPPORT), args);
        } else if (id == FeedFactory.ID_STORY_PULL_UP) {
            if (mCurrentTab == TAB_FOLLOWING) {
                loader = new FeedLoader(getActivity(), URLFactory.toString(URLFactory.URL.STORY_SUPPORT), args);
            } else {
                loader = new FeedLoader(getActivity(), URLFactory.toString(URLFactory.URL.STORY_LIST), args);
            }
        } else {
            loader = new FeedLoader(getActivity(), URLFactory.toString(URLFactory.URL.STORY_LIST), args);
        }

        return loader;
    }


    @Override
    public void onLoaderFinished(Loader<List<Story>> loader, List<Story> data) {
        super.onLoaderFinished(loader, data);

        // A pull-up result is appended and the refresh spinner stops. Any other result clears the
        // adapter, fills it with the new data, and scrolls back to the top.
        if (loader.getId() == FeedFactory.ID_STORY_PULL_UP) {
            updateAdapterList(data);
            onRefreshComplete();
        } else {
            getEndlessAdapter().clear();
            // The list is notified right after clearing so that it drops the old rows before the
            // new data is added.
            getEndlessAdapter().notifyDataSetChanged();
            updateListView(getEndlessView(), getEndlessAdapter(), data);
            final ListView view = getEndlessView().getRefreshableView();
            // setSelection is posted so that it runs after the list has handled the new rows.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setSelection(0);
                }
            });
        }

        // Loaders are one-shot: destroying the loader here leaves no stale loader or result under
        // this ID for the next request.
        getLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void destroyRunningLoader() {
        // Stops only the INIT, SUPPORT and PULL_UP loaders; loaders under any other ID are left
        // running.
        destroyLoaderSafe(FeedFactory.ID_STORY_INIT);
        destroyLoaderSafe(FeedFactory.ID_STORY_SUPPORT);
        destroyLoaderSafe(FeedFactory.ID_STORY_PULL_UP);
    }

    @Override
    public void onActionBarChanged(MenuFactory.Menu menu, ActionBarLayout actionBarLayout) {
        actionBarLayout.setTitle(menu.getTitleRes());
    }

    // region [@] - updateStoryList
    private void updateStoryList(final int loaderID) {
        // Replaces mExtra with an empty bundle, so last_id, keyword and LOADER_ID are all dropped.
        mExtra = new Bundle();
        updateStoryList(loaderID, mExtra);
    }

    public void updateStoryList(final int loaderID, final Bundle extra) {
        // The caller's bundle becomes mExtra, so later paging and refresh build on it. After a
        // keyword search, for example, mExtra holds "keyword", and scrolling adds last_id to that
        // same bundle for the PULL_UP request.
        mExtra = extra;
        getLoaderManager().restartLoader(loaderID, mExtra, this);
    }

    // region [@] - ActivityResult
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_BROADCAST: {
                switch (resultCode) {
                    case RESULT_BROADCAST: {
                        final Bundle extras = data.getExtras();
                        // On the following tab the returned story is preprocessed and prepended
                        // locally. On the other tab the feed is reloaded through PULL_DOWN, which
                        // replaces the whole list.
                        if (extras != null && mCurrentTab == TAB_FOLLOWING) {
                            final Story story = extras.getParcelable("story");
                            getEndlessAdapter().add(0, story.preProcessStory());

                            // Notification and the scroll to the top are posted to the main looper
                            // after the insert.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    getEndlessAdapter().notifyDataSetChanged();
                                    getEndlessView().getRefreshableView().setSelection(0);
                                }
                            });
                        } else {
                            updateStoryList(FeedFactory.ID_STORY_PULL_DOWN, mExtra);
                        }
                        break;
                    }
                }
                break;
            }
            case REQUEST_CONTENT_VIEW: {
                switch (resultCode) {
                    case RESULT_CONTENT_VIEW: {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            Story story = extras.getParcelable("story");
                            int position = extras.getInt("list_position");

                            // Only positions from 0 through getLastItemIndex are replaced; any
                            // index outside that range is ignored.
                            if (position > -1 && position <= getEndlessAdapter().getLastItemIndex()) {
                                getEndlessAdapter().setItem(position, story);
                                getEndlessAdapter().notifyDataSetChanged();
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    // region [@] - Other Menu ClickEvents
    @Override
    public void onActionBarTabClick(final View view, int position, long id) {
        // Tapping the tab that is already selected does nothing.
        if (mCurrentTab == position) {
            return;
        }

        // Set before any request so that onLoaderCreate's PULL_UP branch follows the new tab.
        mCurrentTab = position;

        view.setSelected(true);

        // 1. 이전 Loader 쓰레드를 중지시킨다.
        destroyRunningLoader();

        // 2. 리스트를 초기화한다.
        getEndlessAdapter().clear();
        getEndlessAdapter().notifyDataSetInvalidated();
        // Dropping the cursor makes the new tab start from its first page.
        mExtra.keySet().remove("last_id");

        // 3. Tab Menu 업데이트한다.
        switch (position) {
            case TAB_LIGHTUP: {
                // setExtra then records this tab's loader ID in mExtra, so pull-to-refresh reloads
                // this tab.
                updateStoryList(FeedFactory.ID_STORY_INIT, mExtra);
                setExtra(FeedFactory.ID_STORY_INIT);
                getActionBarLayout().setCurrentTabMenu(mTab, ActionBarTabMenu.FEED_LIGHTUP);
                break;
            }
            case TAB_FOLLOWING: {
                updateStoryList(FeedFactory.ID_STORY_SUPPORT, mExtra);
                setExtra(FeedFactory.ID_STORY_SUPPORT);
                getActionBarLayout().setCurrentTabMenu(mTab, ActionBarTabMenu.FEED_FOLLOWING);
                break;
            }
        }

        // 4. 리스트를 이용하기 위해 내부 변수를 리셋해준다.
        resetEndlessMode();

        // 5. 탭을 클릭하면 새로고침 진행을 멈춘다.
        if (getEndlessView().isRefreshing()) {
            getEndlessView().onRefreshComplete();
        }

        // The progress bar covers the list while the new tab loads, and the search panel is
        // closed.
        FrameLayout progressLayout = findViewById(R.id.progressLayout, FrameLayout.class);
        onViewProgressbar(progressLayout);

        mSearchLayout.setVisibility(View.GONE);
    }

    // region [@] - setter/getter
    private void setExtra(int loaderId) {
        // Writes into whichever bundle mExtra currently holds, so the value is lost when
        // updateStoryList swaps in a new bundle.
        mExtra.putInt(LOADER_ID, loaderId);
    }
    // endregion

    @Override
    public int endlessViewID() {
        return R.id.pull_to_refresh_list_view;
    }

    // region [@] - OnKeywordResult
    private class OnKeywordResult implements FeedSearchLayout.OnKeywordResultListener {
        @Override
        public void onResult(Keyword keyword) {
            // Shows the keyword as "#keyword" in the banner; the image is made non-focusable and
            // non-clickable, so it is display-only.
            final StringBuilder builder = new StringBuilder();
            builder.append("#").append(keyword.getKeyword());

            mTopTextView.setText(builder);
            mTopImageView.setImageResource(R.drawable.btn_feed_search);
            mTopImageView.setFocusable(false);
            mTopImageView.setClickable(false);

            mTopLayout.setVisibility(View.VISIBLE);

            // A fresh bundle holding only "keyword" is requested under OPTION, which
            // onLoaderCreate sends to STORY_LIST. For example, the keyword "cat" shows "#cat" and
            // sends keyword=cat.
            Bundle extra = new Bundle();
            extra.putString("keyword", keyword.getKeyword());
            updateStoryList(FeedFactory.ID_STORY_OPTION, extra);
        }
    }

    @Override
    protected EndlessPauseOnScrollListener getEndlessOnScrollListener() {
        return new EndlessPauseOnScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The last story's id becomes the last_id cursor for the next PULL_UP page. When
                // the list is empty (null), no request is made.
                Story story = getEndlessAdapter().getLastItem();
                if(story != null) {
                    mExtra.putInt("last_id", story.getId());
                    updateStoryList(FeedFactory.ID_STORY_PULL_UP, mExtra);
                }
            }
        };
    }
}
