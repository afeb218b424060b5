/*
 * Shows suggested alliance users in a pull-to-refresh list that loads more as it scrolls. Data
 * comes from SuggestedLoader through one loader id. The loader is destroyed after each delivery,
 * so every refresh, visibility change or scroll-triggered page restarts it. The first time the
 * page becomes visible after its view is built, it requests Facebook friends. Each time it becomes
 * visible, it disables and clears the action bar search field. Pagination passes the last shown
 * user's id as "last_id" in the loader arguments.
 */
package com.norsaro.lightup.main.menu.alliance;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppEndlessFragment;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.util.AnimationUtil;
import com.norsaro.lightup.util.FacebookUtil;
import com.norsaro.lightup.view.EndlessPauseOnScrollListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class SuggestedFragment extends AppEndlessFragment<PullToRefreshListView, User, SuggestedAdapter.ViewHolder> {

    private final static int ID_SUGGESTED = 1;
    private final static int ID_SEARCH = 2;
    /**
     * Single loader id used for initial, refresh and next-page loads.
     */
    private final static int LOADER_ID = ID_SUGGESTED;

    /**
     * Gates the Facebook friends request to once per view creation. onViewCreated resets it to
     * false.
     */
    private boolean isLoadedOnce = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = onCreateView(inflater, container, R.layout.fragment_suggested_alliance_list);
        setChildView(view);
        return view;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Must run before the adapter and loader are set up, since it hides the list and registers
        // the refresh handler.
        initPullToRefresh();
        final SuggestedAdapter adapter = new SuggestedAdapter(getActivity());
        setEndlessAdapter(adapter);
        enableEndlessMode();
        // Starts the first load with no arguments, meaning the first page.
        initLoader(LOADER_ID, null);
        isLoadedOnce = false;
        onViewProgressbar(findViewById(R.id.progressLayout, FrameLayout.class));
    }

    private void initPullToRefresh() {
        // Hidden until loaded data arrives, and hidden again when the page leaves view.
        getEndlessView().setVisibility(View.INVISIBLE);
        getEndlessView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Pull-to-refresh reloads from the first page by passing no "last_id".
                restartLoader(LOADER_ID, null);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Requests Facebook friends the first time the page is shown after its view was built.
            if(!isLoadedOnce) {
                FacebookUtil.requestFacebookFriends(getActivity(), new FacebookUtil.FacebookReadCallback());
                isLoadedOnce = true;
            }

            // Search is disabled and cleared on this page.
            getActionBarLayout().getSearchEditText().setEnabled(false);
            getActionBarLayout().setSearchBarText("");
        }

        // Reloads only when resumed, because a visibility hint can arrive before the view and
        // loader exist. Becoming hidden while resumed just hides the list.
        if (isVisibleToUser && isResumed()) {
            AnimationUtil.getInstance().showView(getProgressbar());
            restartLoader(LOADER_ID, null);
        } else if (!isVisibleToUser && isResumed()) {
            getEndlessView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * create loader
     * loading in background
     */
    @Override
    public Loader<List<User>> onLoaderCreate(int loaderId, Bundle bundle) {
        // The bundle is null for the first page and holds "last_id" when paging.
        return new SuggestedLoader(getActivity(), bundle);
    }

    /**
     *  update list
     */
    @Override
    public void onLoaderFinished(Loader<List<User>> loader, List<User> userList) {
        super.onLoaderFinished(loader, userList);
        updateAdapterList(userList);
        // Destroying the loader after each delivery means the next restartLoader always builds a
        // new SuggestedLoader with fresh arguments.
        getLoaderManager().destroyLoader(LOADER_ID);
    }

    @Override
    public int endlessViewID() {
        return R.id.pullToRefreshListView;
    }

    @Override
    protected EndlessPauseOnScrollListener getEndlessOnScrollListener() {
        return new EndlessPauseOnScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Uses the last shown user's id as the paging cursor. If the adapter has no last
                // item, nothing is loaded.
                final User user = getEndlessAdapter().getLastItem();
                if(user != null) {
                    final Bundle args = new Bundle();
                    args.putLong("last_id", user.getId());
                    restartLoader(LOADER_ID, args);
                }
            }
        };
    }
}
