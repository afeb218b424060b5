/*
 * Shows a user's missions in a pull-to-refresh list, one row per mission with a badge image slot
 * for each of the mission's badges. The first load starts only when the fragment becomes visible
 * to the user, not when its view is created. Later loads go through restartLoader, whose arguments
 * decide whether the results replace the list or are appended after its last item. Every finished
 * load destroys its loader, so the next request always builds a fresh one with new arguments.
 */
package com.norsaro.lightup.main.menu.stats.sub;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppAdapter;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.loader.LoaderBuilder;
import com.norsaro.lightup.model.Mission;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.net.URLFactory;
import com.google.common.collect.Lists;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.Collections;
import java.util.List;

public class StatsMissionFragment extends AppFragment<List<Mission>> {
    /**
     * Per-mission rows; it is filled only in onLoaderFinished and read to find the paging cursor.
     */
    private MissionAdapter mAdapter;
    private PullToRefreshListView mListView;
    /**
     * Set by restartLoader: true when a load has no arguments, meaning the results replace the
     * list instead of being appended.
     */
    private boolean needToClearList = false;

    @Override
    public int resource() {
        return R.layout.fragment_stats_mission;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mAdapter = new MissionAdapter(getActivity());
        mListView = findViewById(R.id.listView, PullToRefreshListView.class);
        mListView.setAdapter(mAdapter);
        initPullToRefresh();

        // A recreated view has a new, empty adapter, so the first load must run again on the next
        // visible hint.
        hasLoadedOnce = false;
    }

    /**
     * Stops the first load from running more than once while the fragment stays visible.
     */
    private boolean hasLoadedOnce= false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Skipped before the view is attached, since findViewById and the loader need it;
        // onViewCreated resets the flag so a later hint can still load.
        if (this.isVisible()) {
            // we check that the fragment is becoming visible
            if (isVisibleToUser && !hasLoadedOnce) {
                onViewProgressbar(findViewById(R.id.progressLayout, FrameLayout.class));
                getLoaderManager().initLoader(loaderId(), null, this);
                hasLoadedOnce = true;
            }
        }
    }

    private void initPullToRefresh() {
        // Only the pull from the end of the list is enabled, so in practice only onPullUpToRefresh
        // fires.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A null bundle makes restartLoader clear the list and fetch from the start.
                restartLoader(null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Bundle args = new Bundle();

                if (mAdapter.getCount() > 0) {
                    // The id of the last shown mission goes to the loader as "last_id" so the next
                    // page continues after it; for example, if 20 rows end with id 87, the request
                    // carries last_id 87.
                    args.putLong("last_id", mAdapter.getItem(mAdapter.getCount() - 1).getId());
                    restartLoader(args);
                } else {
                    // With nothing shown there is no cursor, so this falls back to a full reload.
                    restartLoader(null);
                }
            }
        });
        // Image loading pauses during scroll and fling to keep the list smooth.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private class MissionAdapter extends AppAdapter<Mission, ViewHolder> {
        public MissionAdapter(Context context) {
            super(context);
        }

        @Override
        public int resource() {
            return R.layout.adapter_stats_mission;
        }

        @Override
        public ViewHolder createViewHolder(View view) {
            return new ViewHolder(view);
        }

        @Override
        public void setViewHolder(ViewHolder viewHolder, Mission mission, int position, ViewGroup parent) {
            // Row views are reused, so everything from the previous mission is replaced here.
            viewHolder.mMissionTitleTextView.setText(mission.getTitle().toUpperCase());

            // A reused row still holds the previous mission's badge views, which would otherwise
            // pile up.
            if (viewHolder.mMissionLayout.getChildCount() > 0)
                viewHolder.mMissionLayout.removeAllViews();

            int resultWidth = (int) getContext().getResources().getDimension(R.dimen.dip_70);
            int resultHeight = (int) getContext().getResources().getDimension(R.dimen.dip_70);

            // Fresh views are made on every bind, one per badge, each sized to the 70dip
            // dimension.
            List<ImageView> newImageViews = newImageViews(mission.getMissionBadges().size(), resultWidth, resultHeight);
            com.norsaro.lightup.net.ImageLoader.Options options = new com.norsaro.lightup.net.ImageLoader.Options();
            options.outWidth = resultWidth;
            options.outHeight = resultHeight;
            options.isRounded = true;
            options.scaleType = ImageView.ScaleType.FIT_CENTER;

            // Every badge gets a slot, but only badges the user has reached get their photo. For
            // example, with partake count 5 and badge thresholds 1, 5 and 10, the first two show
            // photos and the third slot stays blank.
            for (int i = 0; i < mission.getMissionBadges().size(); i++) {
                // only badges the user has reached get their photo
                if (mission.getPartakeCount() >= mission.getMissionBadges().get(i).getCount())
                    com.norsaro.lightup.net.ImageLoader.get(newImageViews.get(i),
                            mission.getMissionBadges().get(i).getPhoto(), options);
                viewHolder.mMissionLayout.addView(newImageViews.get(i));
            }
        }

        /**
         * Returns size new image views; for zero badges it returns an immutable empty list, and
         * the bind loop then adds nothing.
         */
        private List<ImageView> newImageViews(int size, int width, int height) {
            List<ImageView> imageViews;
            if (size > 0) {
                imageViews = Lists.newArrayList();
                for (int i = 0; i < size; i++)
                    imageViews.add(newImageView(width, height));
            } else {
                imageViews = Collections.emptyList();
            }
            return imageViews;
        }

        private ImageView newImageView(int width, int height) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(getLayoutParams(width, height));
            return imageView;
        }

        /**
         * Gives each badge its size plus a 10dip margin on both sides, so neighbouring badges sit
         * 20dip apart.
         */
        private LinearLayout.LayoutParams getLayoutParams(int width, int height) {
            int leftMargin = (int) getContext().getResources().getDimension(R.dimen.dip_10);
            int rightMargin = (int) getContext().getResources().getDimension(R.dimen.dip_10);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            layoutParams.leftMargin = leftMargin;
            layoutParams.rightMargin = rightMargin;
            return layoutParams;
        }
    }

    /**
     * Caches the two child views of a row so binding needs no lookup.
     */
    private static final class ViewHolder {
        private final LinearLayout mMissionLayout;
        private final TextView mMissionTitleTextView;

        private ViewHolder(View view) {
            mMissionLayout = (LinearLayout) view.findViewById(R.id.missionLayout);
            mMissionTitleTextView = (TextView) view.findViewById(R.id.missionTitleTextView);
        }
    }

    private void restartLoader(Bundle args) {
        // Arguments carry the paging cursor, so null means a full reload and any bundle means
        // appending a page.
        needToClearList = args == null;
        getLoaderManager().restartLoader(loaderId(), args, this);
    }

    @Override
    public Loader<List<Mission>> onLoaderCreate(int id, Bundle args) {
        // The fragment must be created with a "user" Parcelable argument; its id is placed into
        // the mission URL.
        User user = getArguments().getParcelable("user");
        return new LoaderBuilder<Mission>(getActivity(), Mission.class)
                .setMethod(Request.Method.GET)
                .setURL(URLFactory.toString(URLFactory.URL.USER_MISSION, "user_id", user.getId()))
                .setArgs(args)
                .buildListLoader();
    }

    @Override
    public void onLoaderFinished(Loader<List<Mission>> loader, List<Mission> missions) {
        // A full reload empties the list first, so appended pages are kept and a reload never
        // shows duplicates.
        if (needToClearList)
            mAdapter.clear();
        updateAdapterList(mAdapter, missions);
        mListView.onRefreshComplete();
        // Destroying the loader stops it from delivering again and lets the next restartLoader
        // start clean.
        getLoaderManager().destroyLoader(loaderId());
        hideProgressbar();
    }
}
