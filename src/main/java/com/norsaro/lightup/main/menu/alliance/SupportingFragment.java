/*
 * Shows a pull-to-refresh, endlessly scrolling list of Support entries loaded by SupportingLoader
 * for the User in the fragment's "user" argument. The loader is first started from onCreate with
 * this fragment as its callbacks. Later full reloads (pull-to-refresh, becoming visible) restart
 * it with no arguments. Scrolling to the end restarts it with the last item's id as "last_id".
 * Each finished load goes to the adapter through updateAdapterList.
 */
package com.norsaro.lightup.main.menu.alliance;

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
import com.norsaro.lightup.model.Support;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.util.AnimationUtil;
import com.norsaro.lightup.util.DimensionUtil;
import com.norsaro.lightup.view.EndlessPauseOnScrollListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class SupportingFragment extends AppEndlessFragment<PullToRefreshListView, Support, AllianceAdapter.ViewHolder> {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the loader with no arguments before any view exists, so the first request carries
        // no "last_id".
        getLoaderManager().initLoader(loaderId(), null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate view
        return onCreateView(inflater, container, R.layout.fragment_alliance_list);
    }


    @Override
    public void onViewCreated() {
        super.onViewCreated();

        initPullToRefresh();

        setEndlessAdapter(new AllianceAdapter(getActivity()));
        enableEndlessMode();

        onViewProgressbar(findViewById(R.id.progressLayout, FrameLayout.class));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Checking isResumed means hints arriving before the fragment is resumed change nothing.
        // Becoming visible reloads with no "last_id", and becoming hidden hides the list.
        if (isVisibleToUser && isResumed()) {
            // call START LOADING
            AnimationUtil.getInstance().showView(getProgressbar());
            restartLoader(null);
        } else if (!isVisibleToUser && isResumed()) {
            getEndlessView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public Loader<List<Support>> onLoaderCreate(int id, Bundle args) {
        // Requires arguments holding a User under "user"; otherwise user.getId() throws a
        // NullPointerException.
        User user = getArguments().getParcelable("user");
        // args is null for a full reload or holds "last_id" for the next page; the loader turns it
        // into request parameters.
        return new SupportingLoader(getActivity(), user.getId(), args);
    }

    @Override
    public void onLoaderFinished(Loader<List<Support>> listLoader, List<Support> list) {
        super.onLoaderFinished(listLoader, list);

        updateAdapterList(list);
    }

    // init the pull-to-refresh view & list footer
    private void initPullToRefresh() {

        getEndlessView().setVisibility(View.INVISIBLE);

        getEndlessView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Pull-to-refresh reloads by passing no arguments, so no "last_id" is sent.
                restartLoader(null);
            }
        });

        // margin at the last of ListView
        // use View instead of a MarginView
        View marginView = new View(getActivity());
        // The footer height is the listView_footer_margin dimension in pixels; the empty view only
        // adds spacing below the last row.
        int marginBottom = DimensionUtil.dimenToPx_int(
                getResources(),
                R.dimen.listView_footer_margin
        );
        marginView.setLayoutParams(new AbsListView.LayoutParams(
                0,
                marginBottom
        ));

        getEndlessView().getRefreshableView().addFooterView(marginView);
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
                // Triggered only when new data needs to be appended to the list

                Support last = getEndlessAdapter().getLastItem();

                // With an empty adapter there is no last item and no request. Otherwise a last id
                // of 1052, for example, sends last_id=1052.
                if (last != null) {
                    Bundle args = new Bundle();
                    args.putLong("last_id", last.getId());

                    restartLoader(args);
                }
            }
        };
    }
}
