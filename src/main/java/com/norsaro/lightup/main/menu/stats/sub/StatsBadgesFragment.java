/*
 * Loads the badges a user owns and shows them as a grid of images with names. The first load waits
 * until the tab is both shown and visible to the user, and runs once per created view. Pulling
 * from the end of the grid fetches the next page by passing the id of the last badge shown, while
 * a null loader bundle means a full reload. restartLoader records which case applies in
 * needToClearList, and onLoaderFinished reads it to replace or append, then destroys the loader so
 * the next pull starts a fresh one.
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
import com.norsaro.lightup.model.BadgeOwnership;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.net.ImageLoader;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.view.SquareImageView;
import com.google.common.base.Strings;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class StatsBadgesFragment extends AppFragment<List<BadgeOwnership>> {
    private BadgeAdapter mAdapter;
    private PullToRefreshGridView mGridView;
    /**
     * True when the pending load should replace the list rather than add to it.
     */
    private boolean needToClearList = false;
    /**
     * Guards setUserVisibleHint so that swiping back to this tab does not load again; it is reset
     * for each new view.
     */
    private boolean hasLoadedOnce = false;

    @Override
    public int resource() {
        return R.layout.fragment_stats_badges;
    }

    @Override
    public void onViewCreated() {
        mAdapter = new BadgeAdapter(getActivity());
        mGridView = findViewById(R.id.gridView, PullToRefreshGridView.class);
        mGridView.setAdapter(mAdapter);
        initPullToRefresh();

        // A recreated view has an empty adapter, so it must load again.
        hasLoadedOnce = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isVisible() also needs the fragment added with its view shown, so a hint that arrives
        // before the view exists loads nothing.
        if (isVisible() && isVisibleToUser && !hasLoadedOnce) {
            onViewProgressbar(findViewById(R.id.progressLayout, FrameLayout.class));
            getLoaderManager().initLoader(loaderId(), null, this);
            hasLoadedOnce = true;
        }
    }

    @Override
    public Loader<List<BadgeOwnership>> onLoaderCreate(int id, Bundle args) {
        // The "user" argument comes from StatsFragment, and the URL is built from its id.
        User user = getArguments().getParcelable("user");

        // args is the loader bundle: null for a first or full load, or holding "last_id" for the
        // next page.
        return new LoaderBuilder<>(getActivity(), BadgeOwnership.class)
                .setMethod(Request.Method.GET)
                .setURL(URLFactory.toString(URLFactory.URL.USER_BADGE, "user_id", user.getId()))
                .setArgs(args)
                .buildListLoader();
    }

    @Override
    public void onLoaderFinished(Loader<List<BadgeOwnership>> loader, List<BadgeOwnership> dataList) {
        // needToClearList is false on the first load too, but the adapter is empty then anyway.
        if (needToClearList) {
            mAdapter.clear();
        }

        updateAdapterList(mAdapter, dataList);
        mGridView.onRefreshComplete();
        // Destroying the finished loader means the next initLoader or restartLoader creates a new
        // one instead of handing back this result.
        getLoaderManager().destroyLoader(loaderId());
        hideProgressbar();
    }

    private void initPullToRefresh() {
        // Only the pull from the end is enabled, so onPullUpToRefresh is the callback that pages.
        mGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                restartLoader(null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                Bundle loaderBundle = new Bundle();
                // For example, with 20 badges whose last id is 57, the bundle holds last_id 57 and
                // the new page is appended. With no badges there is nothing to page from, so a
                // full reload runs.
                if (mAdapter.getCount() > 0) {
                    loaderBundle.putLong("last_id", mAdapter.getItem(mAdapter.getCount() - 1).getId());
                    restartLoader(loaderBundle);

                } else {
                    restartLoader(null);
                }
            }
        });
        // Pauses image loading while the grid scrolls or flings.
        mGridView.setOnScrollListener(new PauseOnScrollListener(
                com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true));
    }

    private void restartLoader(Bundle loaderBundle) {
        // A null bundle marks a full reload, which must clear the old items first.
        needToClearList = loaderBundle == null;
        getLoaderManager().restartLoader(loaderId(), loaderBundle, this);
    }

    @Override
    public void onStop() {
        super.onStop();

        ImageLoader.stop();
    }

    private class BadgeAdapter extends AppAdapter<BadgeOwnership, ViewHolder> {

        public BadgeAdapter(Context context) {
            super(context);
        }

        @Override
        public int resource() {
            return R.layout.adapter_stats_badge;
        }

        @Override
        public ViewHolder createViewHolder(View convertView) {
            return new ViewHolder(convertView);
        }

        @Override
        public void setViewHolder(ViewHolder holder, BadgeOwnership data, int position, ViewGroup parent) {

        // No image request is made when the badge has no photo.
        if (data.getBadge().getPhoto() != null) {
            ImageLoader.Options options = new ImageLoader.Options();
            // dip_70, converted to pixels, sets the decode size for both sides.
            options.outWidth = (int) getContext().getResources().getDimension(R.dimen.dip_70);
            options.outHeight = (int) getContext().getResources().getDimension(R.dimen.dip_70);

            // The placeholder goes in first, so a recycled cell does not show the previous badge
            // while the new one loads.
            holder.mBadgeImageView.setImageResource(R.drawable.ic_default_image);
            ImageLoader.get(holder.mBadgeImageView, data.getBadge().getPhoto(), options);
        }
        // nullToEmpty keeps a missing name from throwing on toUpperCase.
        holder.mBadgeTextView.setText(Strings.nullToEmpty(data.getBadge().getName()).toUpperCase());
        }
    }

    /**
     * Child views of one grid cell, looked up once when createViewHolder wraps an inflated view.
     */
    private static final class ViewHolder {
        private final SquareImageView mBadgeImageView;
        private final TextView mBadgeTextView;

        private ViewHolder(View view) {
            mBadgeImageView = (SquareImageView) view.findViewById(R.id.badgeImageView);
            mBadgeTextView = (TextView) view.findViewById(R.id.badgeTextView);
        }
    }
}
