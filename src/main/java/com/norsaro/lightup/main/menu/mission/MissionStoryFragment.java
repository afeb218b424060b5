/*
 * Shows a mission's stories in a pull-to-refresh list, paging by the id of the last story shown.
 * onCreateView builds the adapter over the mStories list, shows a progress dialog and starts the
 * first load. Each pull calls updateStoryList, which starts a loader whose id says how its result
 * is applied. onLoaderCreate builds a FeedLoader for the mission story list URL, and
 * onLoaderFinished appends or replaces rows, hides the progress dialog and destroys the loader.
 * mExtra carries the request arguments between calls, with last_id present only for a next-page
 * request.
 */
package com.norsaro.lightup.main.menu.mission;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.main.menu.feed.FeedAdapter;
import com.norsaro.lightup.main.menu.feed.FeedLoader;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.view.ProgressDialogFragment;
import com.google.common.collect.Lists;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

/**
 * @description 미션 score 스토리 화면
 */
public class MissionStoryFragment extends AppFragment<List<Story>> {

    /* loader id */
    private static final int TYPE_REFRESH = 2;
    /**
     * Loader ids double as the request kind: onLoaderFinished appends rows only for TYPE_ENDLESS
     * and treats every other id, including the initial load's 8, as a full replace.
     */
    private static final int TYPE_ENDLESS = 3;

    /* variables */
    private PullToRefreshListView mPullToRefreshListView;
    private FeedAdapter mAdapter;
    private ProgressDialogFragment mProgressDialogFragment;

    /* list */
    private List<Story> mStories;

    /* bundle */
    private Bundle mExtra;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = onCreateView(inflater, container, R.layout.fragment_feed);

        // The shared feed layout is reused here, so its search and top bars are hidden.
        findViewById(R.id.searchLayout).setVisibility(View.GONE);
        findViewById(R.id.topLayout).setVisibility(View.GONE);

        mStories = Lists.newArrayList();
        mAdapter = new FeedAdapter(getActivity(), mStories);
        mAdapter.setArguments(getArguments());

        // A copy of the arguments, so the last_id cursor written later goes into this fragment's
        // own bundle while mission_id stays available to onLoaderCreate.
        mExtra = new Bundle(getArguments());
        initPullToRefresh(view);

        mProgressDialogFragment = (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag("show"); // the one restored with the screen
        if (mProgressDialogFragment == null) mProgressDialogFragment = new ProgressDialogFragment();
        // The dialog is shown each time the view is created, and onLoaderFinished is where it is
        // dismissed.
        mProgressDialogFragment.show(getChildFragmentManager(), "show");

        // Id 8 matches neither TYPE constant, so the first result goes through the replace branch
        // and scrolls to the top.
        getLoaderManager().initLoader(8, mExtra, this);

        return view;
    }

    /**
     * init PullToRefresh
     *
     * @param view View
     */

    private void initPullToRefresh(View view) {
        mPullToRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.pull_to_refresh_list_view);
        // BOTH enables the pull-down gesture (reload from the newest story) and the pull-up
        // gesture (load the next page).
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setAdapter(mAdapter);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Dropping last_id means the next request starts from the top instead of after the
                // last loaded story.
                mExtra.keySet().remove("last_id");
                updateStoryList(TYPE_REFRESH, mExtra);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last story's id is the paging cursor. An empty list has no cursor, so a
                // pull-up falls back to a full refresh.
                if (mStories.size() > 0) {
                    mExtra.putInt("last_id", mStories.get(mStories.size() - 1).getId());
                    updateStoryList(TYPE_ENDLESS, mExtra);
                } else {
                    mExtra.keySet().remove("last_id");
                    updateStoryList(TYPE_REFRESH, mExtra);
                }
            }

        });
        // The two true flags pause image loading both while scrolling and while flinging.
        mPullToRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true));
    }

    /**
     * back button callback
     */

    @Override
    public BackPressed onBackPressed() {
        return super.onBackPressed();
    }

    //////////////////////////////////////////////////////////////////////////////
    // REST CALL
    //////////////////////////////////////////////////////////////////////////////

    /**
     * story loader
     *
     * @param status int
     * @param bundle bundle
     */

    private void updateStoryList(int status, Bundle bundle) {
        // Callers here pass mExtra itself, so this assignment leaves the bundle unchanged.
        mExtra = bundle;
        // initLoader reuses a loader already registered under the same id, so a second pull during
        // a load does not start another request. onLoaderFinished destroys each loader, so the
        // next pull builds a fresh one.
        getLoaderManager().initLoader(status, mExtra, this);
    }

    /**
     * callback method
     *
     * @param id       int
     * @param bundle   bundle
     * @return Loader
     */

    @Override
    public Loader<List<Story>> onLoaderCreate(int id, Bundle bundle) {
        // mission_id is read as a long from the bundle given to initLoader. The FeedLoader also
        // receives that bundle, including any last_id.
        return new FeedLoader(getActivity(), URLFactory.toString(
                URLFactory.URL.MISSION_STORY_LIST, "mission_id", bundle.getLong("mission_id")), bundle);
    }

    /**
     * callback method
     *
     * @param loader Loader
     * @param data   object
     */

    @Override
    public void onLoaderFinished(Loader<List<Story>> loader, List<Story> data) {
        if (loader.getId() == TYPE_ENDLESS) { // endless
            // The size before appending is the index the first new story will take. With 20
            // stories shown and 10 more arriving, the list jumps to row 20.
            final int position = mStories.size();
            final ListView view = mPullToRefreshListView.getRefreshableView();
            mAdapter.addAllToList(data);
            updateListView(mPullToRefreshListView, mAdapter);
            // The selection is posted so it runs after the list has laid out the new rows.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setSelection(position);
                }
            });
        } else { // refresh
            // A refresh discards the rows already shown before applying the new result, then
            // scrolls to the first row.
            mAdapter.clear();
            updateListView(mPullToRefreshListView, mAdapter, data);
            final ListView view = mPullToRefreshListView.getRefreshableView();
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setSelection(0);
                }
            });
        }

        if (mProgressDialogFragment != null) {
            mProgressDialogFragment.dismiss();
        }
        // Destroying the loader makes the next initLoader with this id create a new loader instead
        // of returning the finished one and its cached result.
        getLoaderManager().destroyLoader(loader.getId());
    }

}
