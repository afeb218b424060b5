/*
 * Shows featured users in a grid that loads more when pulled up, and lets the action-bar search
 * replace them with search results. Both sources go through one loader slot. Its id, LOADER_ID,
 * starts as the featured id and switches to the search id once a search is submitted, and
 * onLoaderCreate picks the loader type from that id. A restart without arguments clears the grid
 * before the new results go in, while a pull-up passes last_id to append the next page. The search
 * bar is wired to this fragment only while it is visible.
 */
package com.norsaro.lightup.main.menu.leaderboard;

import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.main.menu.useradd.UserSearchLoader;
import com.norsaro.lightup.model.FeaturedUser;
import com.norsaro.lightup.util.AnimationUtil;
import com.norsaro.lightup.util.StringUtil;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class FeaturedUsersFragment extends AppFragment<List<FeaturedUser>> {

    private static final String KEY_NAME = "name";
    private static final int ID_FEATURED = 0x01010101;
    /**
     * Any id other than ID_FEATURED makes onLoaderCreate build a search loader.
     */
    private static final int ID_SEARCH = 2;

    private FeaturedUsersAdapter mAdapter;
    private PullToRefreshGridView mGridView;
    private String mSearchText = "";
    /**
     * Static, so its value is shared by every instance of this fragment. onCreateView resets it to
     * ID_FEATURED.
     */
    private static int LOADER_ID = 0x01010101;
    private ImageButton mEnterButton;
    private List<FeaturedUser> mOriginList;
    /**
     * Set by restartLoader. It is true for a restart without arguments, which means a fresh
     * featured list or a new search.
     */
    private boolean needToClearList = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateView(inflater, container, R.layout.fragment_useradd_featured_users);

        mAdapter = new FeaturedUsersAdapter(getActivity());
        mGridView = findViewById(R.id.gridView, PullToRefreshGridView.class);
        mGridView.setAdapter(mAdapter);

        initPullToRefresh();

        LOADER_ID = ID_FEATURED;
        mOriginList = Lists.newArrayList();
        getLoaderManager().initLoader(LOADER_ID, null, this);

        onViewProgressbar(findViewById(R.id.progressLayout, FrameLayout.class));
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can be set before the fragment is attached, when there is no activity or action
        // bar to wire up.
        if (getActivity() != null) {
            if (isVisibleToUser) {
                EditText searchEditText = getActionBarLayout().getSearchEditText();
                searchEditText.setEnabled(true);
                // Restores the last submitted search text and places the cursor at its end.
                getActionBarLayout().setSearchBarText(mSearchText);
                searchEditText.setSelection(searchEditText.getText().length());
                getActionBarLayout().setSearchBarListeners(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        boolean consumed = false;

                        // Reacts only to the key-down of Enter, so one press starts one search,
                        // and reports the key as consumed.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                            consumed = true;
                            requestUserSearch();
                        }

                        return consumed;
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestUserSearch();
                    }
                });
            } else {
                // Removes the listeners so the shared search bar stops triggering this fragment's
                // search while another page is shown.
                getActionBarLayout().setSearchBarListeners(null, null);
            }
        }
    }

    private void initPullToRefresh() {
        // Only pulling from the end is enabled, so onPullDownToRefresh is not reached in this
        // mode.
        mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                restartLoader(null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                Bundle args = new Bundle();
                if (mAdapter.getCount() > 0) {
                    args.putLong("last_id", mAdapter.getItem(mAdapter.getCount() - 1).getUser().getId());
                    restartLoader(args);
                } else {
                    restartLoader(null);
                }
            }
        });

        mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    @Override
    public Loader<List<FeaturedUser>> onLoaderCreate(int id, Bundle args) {
        AsyncTaskLoader<List<FeaturedUser>> loader;

        if (id == ID_FEATURED) {
            loader = new FeaturedUsersLoader(getActivity(), args);
        } else {
            // A search loader gets the submitted text under "name", added to any paging arguments.
            // The next page of results, for example, carries both last_id and name.
            if (args == null) args = new Bundle();
            args.putString(KEY_NAME, mSearchText);
            loader = new UserSearchLoader(getActivity(), args);
        }

        return loader;
    }

    @Override
    public void onLoaderFinished(Loader<List<FeaturedUser>> loader, List<FeaturedUser> data) {
        super.onLoaderFinished(loader, data);
        if (needToClearList) {
            mAdapter.clear();
            mAdapter.notifyDataSetInvalidated();
            mGridView.setAdapter(mAdapter);
            mOriginList.clear();
        }

        updateAdapterList(mAdapter, data);

        // A page shorter than MAX_LOAD_AT_ONCE is taken as the last one and turns pulling off; a
        // full page keeps pull-up paging on.
        if (data.size() < MAX_LOAD_AT_ONCE) {
            mGridView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
        mGridView.onRefreshComplete();
        // The loader is destroyed after each delivery, so the next restart builds a fresh one
        // through onLoaderCreate with the current LOADER_ID.
        getLoaderManager().destroyLoader(LOADER_ID);
        mOriginList.addAll(data);
    }

    private void restartLoader(Bundle args) {
        needToClearList = args == null;
        getLoaderManager().restartLoader(LOADER_ID, args, this);
    }

    private void requestUserSearch() {
        mSearchText = StringUtil.toString(getActionBarLayout().getSearchEditText());
        // Blank or whitespace-only text is ignored. Otherwise all later loads, pull-up paging
        // included, use the search loader until the view is created again.
        if (!Strings.isNullOrEmpty(mSearchText.trim())) {
            LOADER_ID = ID_SEARCH;
            hideKeyboard(getActivity(), getActionBarLayout().getSearchEditText());
            AnimationUtil.getInstance().showView(getProgressbar());
            restartLoader(null);
        }
    }

}
