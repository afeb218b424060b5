/*
 * Shows the keywords linked to a user as a grid of text over coloured circles. It loads once, when
 * the tab becomes visible, and uses the same scheme as the other stats tabs: a last-id bundle for
 * the next page, a flag choosing replace or append, and teardown of the loader after each result.
 * The grid's pull mode is DISABLED.
 */
package com.norsaro.lightup.main.menu.stats.sub;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppAdapter;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.loader.LoaderBuilder;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.UserKeyword;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.view.CircleView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class StatsKeywordsFragment extends AppFragment<List<UserKeyword>> {
    private KeywordAdapter mAdapter;
    private PullToRefreshGridView mGridView;
    /**
     * Read in onLoaderFinished to decide whether to clear the adapter before adding results.
     */
    private boolean needToClearList = false;
    /**
     * Prevents repeat loads on later visibility hints; reset whenever the view is rebuilt.
     */
    private boolean hasLoadedOnce = false;

    @Override
    public int resource() {
        return R.layout.fragment_stats_keywords;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        mAdapter = new KeywordAdapter(getActivity());
        mGridView = findViewById(R.id.gridView, PullToRefreshGridView.class);
        mGridView.setAdapter(mAdapter);
        initPullToRefresh();

        // A rebuilt view has an empty grid, so the next visible hint must load again.
        hasLoadedOnce = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Needs the fragment shown, the hint true and no load yet; the progress overlay appears
        // before the loader starts.
        if (isVisible() && isVisibleToUser && !hasLoadedOnce) {
            onViewProgressbar(findViewById(R.id.progressLayout, FrameLayout.class));
            getLoaderManager().initLoader(loaderId(), null, this);
            hasLoadedOnce = true;
        }
    }

    private void initPullToRefresh() {
        // DISABLED turns off both pull directions for this grid.
        mGridView.setMode(PullToRefreshBase.Mode.DISABLED);
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                restartLoader(null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                Bundle loaderBundle = new Bundle();
                if (mAdapter.getCount() > 0) {
                    // The id of the last keyword shown marks where the next page starts; an empty
                    // grid reloads from the start instead.
                    loaderBundle.putLong("last_id", mAdapter.getItem(mAdapter.getCount() - 1).getId());
                    restartLoader(loaderBundle);

                } else {
                    restartLoader(null);
                }
            }
        });
        mGridView.setOnScrollListener(new PauseOnScrollListener(
                com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true));
    }

    private void restartLoader(Bundle loaderBundle) {
        // A null bundle means start over, so the results replace the current list.
        needToClearList = loaderBundle == null;
        getLoaderManager().restartLoader(loaderId(), loaderBundle, this);
    }

    @Override
    public Loader<List<UserKeyword>> onLoaderCreate(int id, Bundle args) {
        // Needs the "user" argument from StatsFragment; the URL is built from its id.
        User user = getArguments().getParcelable("user");

        // args is null or holds "last_id", and is handed to the loader builder unchanged.
        return new LoaderBuilder<>(getActivity(), UserKeyword.class)
                .setMethod(Request.Method.GET)
                .setURL(URLFactory.toString(URLFactory.URL.USER_KEYWORD, "user_id", user.getId()))
                .setArgs(args)
                .buildListLoader();
    }

    @Override
    public void onLoaderFinished(Loader<List<UserKeyword>> loader, List<UserKeyword> dataList) {
        if (needToClearList) {
            mAdapter.clear();
        }

        updateAdapterList(mAdapter, dataList);
        mGridView.onRefreshComplete();
        // Destroying the loader makes the next init or restart issue a new request.
        getLoaderManager().destroyLoader(loaderId());
        hideProgressbar();
    }

    private class KeywordAdapter extends AppAdapter<UserKeyword, ViewHolder> {

        public KeywordAdapter(Context context) {
            super(context);
        }

        @Override
        public int resource() {
            return R.layout.adapter_stats_keywords;
        }

        @Override
        public ViewHolder createViewHolder(View convertView) {
            return new ViewHolder(convertView);
        }

        @Override
        public void setViewHolder(ViewHolder holder, UserKeyword data, int position, ViewGroup parent) {
            // Colours cycle by position. With 5 colours, position 7 gets index 7 % 5 = 2. The
            // colour array is read from resources on each bind.
            int[] colors = getContext().getResources().getIntArray(R.array.stats_keyword_colors);
            int colorIndex = position % colors.length;

            holder.mCircleView.setColor(colors[colorIndex]);
            // The keyword must be non-null; it is upper-cased and then trimmed.
            holder.mTextView.setText(data.getKeyword().toUpperCase().trim());
        }
    }

    /**
     * Child views of one grid cell, looked up once per inflated view.
     */
    private static final class ViewHolder {
        private final CircleView mCircleView;
        private final TextView mTextView;

        private ViewHolder(View view) {
            mCircleView = (CircleView) view.findViewById(R.id.circleView);
            mTextView = (TextView) view.findViewById(R.id.keywordTextView);
        }
    }
}
