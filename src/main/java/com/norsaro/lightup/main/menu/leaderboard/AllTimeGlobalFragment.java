/*
 * Shows the all-time global leaderboard in a pull-to-refresh list, with a header row for the user
 * passed in the arguments. A loader fetches pages of ranks. Pull-down restarts it without
 * arguments and clears the list. Pull-up passes the last row's user id as last_id so the next page
 * is appended. Results are cut to the top ranks before they reach the adapter, and the progress
 * view gives way to the list once data arrives. The user's own rank comes from a separate request
 * that adds a list header when it answers.
 */
package com.norsaro.lightup.main.menu.leaderboard;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.model.Rank;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.AnimationUtil;
import com.google.common.collect.Lists;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

import org.json.JSONObject;

public class AllTimeGlobalFragment extends AppFragment<List<Rank>> {

    /**
     * The same id is used for the first load and for every restart, so a restart replaces the
     * running load instead of adding a second one.
     */
    private static final int ID_LOADER = 0x01010103;
    private static final int RANK_LIMIT = 100;

    private AllTimeGlobalAdapter mAdapter;
    private PullToRefreshListView mListView;
    /**
     * Set by restartLoader and read in onLoaderFinished. It is true after a restart with no
     * arguments, which is a full refresh, and false when paging with last_id.
     */
    private boolean mClearList = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLoaderManager().initLoader(ID_LOADER, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateView(inflater, container, R.layout.fragment_leaderboard_all_time_global);

        mAdapter = new AllTimeGlobalAdapter(getActivity());
        mListView = findViewById(R.id.listView, PullToRefreshListView.class);
        mListView.setAdapter(mAdapter);

        initPullToRefresh();

        requestUserRank();

        onViewProgressbar(findViewById(R.id.progressLayout, FrameLayout.class));
        return view;
    }

    @Override
    public Loader<List<Rank>> onLoaderCreate(int id, Bundle args) {
        return new AllTimeGlobalLoader(App.getContext(), args);
    }

    @Override
    public void onLoaderFinished(Loader<List<Rank>> loader, List<Rank> data) {
        // Only a full refresh drops the old rows; a page loaded with last_id is appended to what
        // is already shown.
        if (mClearList) {
            mAdapter.clear();
        }
        List<Rank> list = Lists.newArrayList();

        for (int i = 0; i < data.size(); i++) {
            // Keeps only entries whose rank is at most RANK_LIMIT: a rank of 100 stays and 101 is
            // dropped, so paging past the limit adds nothing.
            if (data.get(i).getRank() <= RANK_LIMIT) {
                list.add(data.get(i));
            }
        }

        updateAdapterList(mAdapter, list);
        AnimationUtil.getInstance().hideView(getProgressbar());
        AnimationUtil.getInstance().showView(mListView);
        mListView.onRefreshComplete();
    }

    private void initPullToRefresh() {
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                restartLoader(null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mAdapter.getCount() > 0) {
                    Bundle args = new Bundle();
                    // The next page is keyed by the user id of the last shown row, which the
                    // loader sends as the last_id request parameter.
                    args.putLong("last_id", mAdapter.getItem(mAdapter.getCount() - 1).getUser().getId());
                    restartLoader(args);
                } else {
                    restartLoader(null);
                }
            }
        });

        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void requestUserRank() {
        // Requires a User parcelable stored under the "user" argument.
        User user = getArguments().getParcelable("user");

        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.USER_RANK, "user_id", user.getId()), new ResponseAdapter<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                // The response can arrive after the fragment is detached, when getActivity would
                // give no usable context.
                if (!isAdded()) {
                    return;
                }
                Rank rank = ResponseDataManager.dataToObject(object, Rank.class);
                ListView listView = mListView.getRefreshableView();

                // Inflating with a root attaches the template to the new FrameLayout and returns
                // that FrameLayout. So view is the wrapper, and the holder looks up its children
                // inside it.
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.template_leader_board, new FrameLayout(getActivity()));
                view.setBackgroundResource(R.color.bg_main_sub);
                listView.addHeaderView(view);

                User user = getArguments().getParcelable("user");

                AllTimeGlobalViewHolder viewHolder = new AllTimeGlobalViewHolder(view);
                // The header shows the user from the arguments together with the overall rank read
                // from the response.
                viewHolder.setRank(getActivity(), user, rank.getAll());
            }
        });
    }

    private void restartLoader(Bundle args) {
        // A null bundle means a full refresh, so this flag tells onLoaderFinished to clear the
        // adapter first.
        mClearList = args == null;
        getLoaderManager().restartLoader(ID_LOADER, args, this);
    }

}
