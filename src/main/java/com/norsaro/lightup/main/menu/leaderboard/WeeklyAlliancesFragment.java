/*
 * Shows the weekly alliance ranking as a pull-to-refresh endless list. onViewCreated wires refresh
 * and the adapter, enables endless mode, fires a separate request for the current user's own rank,
 * which becomes a list header, and then starts the loader for the first page. Each loader is
 * destroyed once it delivers, so later pages and refreshes come from restartLoader: paging passes
 * "last_id" set to the last row's user id, a refresh passes no arguments. The fragment's arguments
 * must carry a "user" parcelable, read by the loader factory, the rank request and its response.
 */
package com.norsaro.lightup.main.menu.leaderboard;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppEndlessFragment;
import com.norsaro.lightup.model.MyRank;
import com.norsaro.lightup.model.Rank;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.DimensionUtil;
import com.norsaro.lightup.view.EndlessPauseOnScrollListener;
import com.google.common.collect.Maps;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WeeklyAlliancesFragment extends AppEndlessFragment<PullToRefreshListView, Rank, WeeklyAlliancesViewHolder> {

    /**
     * One id shared by initLoader, restartLoader and destroyLoader, so each call targets the same
     * loader.
     */
    private static final int LOADER_ID = 0x01010102;

    @Override
    public Loader<List<Rank>> onLoaderCreate(int id, Bundle args) {
        // args is null for the first page and for refreshes, or a bundle holding "last_id" when
        // onLoadMore asks for the next page.
        User user = getArguments().getParcelable("user");
        return new WeeklyAlliancesLoader(getActivity(), user.getId(), args);
    }

    @Override
    public void onLoaderFinished(Loader<List<Rank>> loader, List<Rank> dataList) {
        super.onLoaderFinished(loader, dataList);
        updateAdapterList(dataList);
        // Destroying the loader after each delivery means the next restartLoader builds a fresh
        // WeeklyAlliancesLoader with its new args.
        getLoaderManager().destroyLoader(LOADER_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container, R.layout.fragment_leaderboard_weekly_alliances);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        initPullToRefresh();

        setEndlessAdapter(new WeeklyAlliancesAdapter(getActivity()));

        enableEndlessMode();

        // The header request runs apart from the loader, so the header and the first page may
        // arrive in either order.
        requestUserRank();

        // The progress layout is registered before the loader starts, so it is in place when the
        // first page is requested.
        onViewProgressbar(findViewById(R.id.progressLayout, FrameLayout.class));
        initLoader(LOADER_ID, null);
    }

    private void initPullToRefresh() {
        PullToRefreshListView pullToRefreshListView = getEndlessView();

        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Null args reload from the top, since no "last_id" is sent.
                        restartLoader(LOADER_ID, null);
                    }
                });

        // An empty view of listView_footer_margin height is added as a footer, leaving blank space
        // after the last row.
        View listFooter = new View(getActivity());
        int height = DimensionUtil.dimenToPx_int(getResources(), R.dimen.listView_footer_margin);

        listFooter.setLayoutParams(new AbsListView.LayoutParams(0, height));

        ListView listView = pullToRefreshListView.getRefreshableView();

        listView.addFooterView(listFooter);
    }

    private void requestUserRank() {
        User user = getArguments().getParcelable("user");

        Map<String, String> params = Maps.newHashMap();

        // Both parameters carry the current user's id.
        params.put("alliance_of_id", String.valueOf(user.getId()));
        params.put("user_id", String.valueOf(user.getId()));

        URLFactory.HTTP url = URLFactory.create(URLFactory.URL.USER_ALLIANCE_RANK, params);

        RequestExecutor.executeJSON(url, new ResponseAdapter<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response can arrive after the fragment is detached; getActivity would then
                // return null, so the header is skipped.
                if (!isAdded()) {
                    return;
                }
                MyRank myRank = ResponseDataManager.dataToObject(response, MyRank.class);

                ListView listView = getEndlessView().getRefreshableView();
                View headerView = View.inflate(getActivity(), R.layout.template_leader_board, null);

                headerView.setBackgroundResource(R.color.bg_app_gray);
                // The header is added on each successful response, above the ranked rows.
                listView.addHeaderView(headerView);

                User user = getArguments().getParcelable("user");
                // setRank reads the light count from the User, so the fetched weekly lights are
                // copied onto the argument user before binding.
                user.setWeeklyLights(myRank.getWeeklyLights());

                WeeklyAlliancesViewHolder alliancesViewHolder = new WeeklyAlliancesViewHolder(
                        headerView
                );

                // The header shows the user's weekly position from MyRank, not a row index.
                alliancesViewHolder.setRank(getActivity(), user, myRank.getWeekly());
            }

        });
    }

    @Override
    protected EndlessPauseOnScrollListener getEndlessOnScrollListener() {
        return new EndlessPauseOnScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Null when the list is empty, in which case no further page is requested until a
                // refresh.
                Rank last = getEndlessAdapter().getLastItem();

                if (last != null) {
                    Bundle args = new Bundle();
                    // Paging is keyed by user id: if the last row's user has id 42, the next
                    // request carries last_id=42.
                    args.putLong("last_id", last.getUser().getId());
                    restartLoader(LOADER_ID, args);
                }
            }
        };
    }

}
