/*
 * Lists a user's donations, each row showing the donation's first photo and its message, and opens
 * the exchange detail screen for the donation in a tapped row. Loading follows a paged scheme. The
 * first load runs once the tab is visible, and pulls from the end then send the last item's id.
 * needToClearList, set by restartLoader, tells onLoaderFinished whether to replace or append, and
 * the loader is destroyed after each result.
 */
package com.norsaro.lightup.main.menu.stats.sub;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppAdapter;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.loader.LoaderBuilder;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.UserDonation;
import com.norsaro.lightup.net.ImageLoader;
import com.norsaro.lightup.net.URLFactory;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class StatsChangesFragment extends AppFragment<List<UserDonation>> {
    private ChangeAdapter mAdapter;
    private PullToRefreshListView mListView;
    /**
     * True when the pending load should replace the list rather than extend it.
     */
    private boolean needToClearList = false;
    /**
     * Set after the first load so that later visibility hints do nothing; reset for each new view.
     */
    private boolean hasLoadedOnce = false;

    @Override
    public int resource() {
        return R.layout.fragment_stats_changes;
    }

    @Override
    public void onViewCreated() {
        mAdapter = new ChangeAdapter(getActivity());
        mListView = findViewById(R.id.listView, PullToRefreshListView.class);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read back from the adapter by position, and only its donation is
                // passed on.
                ChangeAdapter adapter = (ChangeAdapter) parent.getAdapter();

                UserDonation userDonation = adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("donation", userDonation.getDonation());
                // The detail screen receives the donation under the "donation" key.
                startActivity(AppIntentFactory.get(AppIntentFactory.Keys.EXCHANGE_DETAIL, bundle));
            }
        });
        initPullToRefresh();

        // A new view starts with an empty adapter, so it must load again when shown.
        hasLoadedOnce = false;
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Loads only when the fragment is shown, the hint is true and nothing has been loaded yet;
        // the progress overlay is put up first.
        if (isVisible() && isVisibleToUser && !hasLoadedOnce) {
            onViewProgressbar(findViewById(R.id.progressLayout, FrameLayout.class));
            getLoaderManager().initLoader(loaderId(), null, this);
            hasLoadedOnce = true;
        }
    }

    private void initPullToRefresh() {

        // Only pulling from the end is enabled; that gesture fetches the next page.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                restartLoader(null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Bundle loaderBundle = new Bundle();

                // For example, with 15 rows whose last donation id is 40, last_id 40 is sent and
                // the results are appended. An empty list falls back to a full reload.
                if (mAdapter.getCount() > 0) {
                    loaderBundle.putLong("last_id", mAdapter.getItem(mAdapter.getCount() - 1).getId());
                    restartLoader(loaderBundle);
                } else {
                    restartLoader(null);
                }
            }
        });
        mListView.setOnScrollListener(new PauseOnScrollListener(
                com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true));
    }

    private void restartLoader(Bundle loaderBundle) {
        // A null bundle means a full reload, so the old rows are cleared when the results arrive.
        needToClearList = loaderBundle == null;
        getLoaderManager().restartLoader(loaderId(), loaderBundle, this);
    }

    @Override
    public Loader<List<UserDonation>> onLoaderCreate(int id, Bundle args) {
        // Needs the "user" argument set by StatsFragment; its id goes into the URL.
        User user = getArguments().getParcelable("user");

        // args is null for a full load, or carries "last_id" for the next page.
        return new LoaderBuilder<>(getActivity(), UserDonation.class)
                .setMethod(Request.Method.GET)
                .setURL(URLFactory.toString(URLFactory.URL.USER_DONATION, "user_id", user.getId()))
                .setArgs(args)
                .buildListLoader();
    }

    @Override
    public void onLoaderFinished(Loader<List<UserDonation>> loader, List<UserDonation> dataList) {
        // Appends by default, and replaces only after a full reload was requested.
        if (needToClearList) {
            mAdapter.clear();
        }

        updateAdapterList(mAdapter, dataList);
        mListView.onRefreshComplete();
        // The loader is dropped after each result so the next request builds a new one rather than
        // reusing this result.
        getLoaderManager().destroyLoader(loaderId());
        hideProgressbar();
    }

    private class ChangeAdapter extends AppAdapter<UserDonation, ViewHolder> {
        public ChangeAdapter(Context context) {
            super(context);

        }

        @Override
        public int resource() {
            return R.layout.adapter_changes;
        }

        @Override
        public ViewHolder createViewHolder(View convertView) {
            return new ViewHolder(convertView);
        }

        @Override
        public void setViewHolder(ViewHolder holder, UserDonation data, int position, ViewGroup parent) {

            // Requires a non-null photo list; only the first photo is shown.
            if (!data.getDonation().getPhotos().isEmpty()) {
                ImageLoader.Options options = new ImageLoader.Options();
                // The decode size is the image view's layout width and height.
                options.outWidth = holder.mImageView.getLayoutParams().width;
                options.outHeight = holder.mImageView.getLayoutParams().height;

                ImageLoader.get(holder.mImageView, data.getDonation().getPhotos().get(0), options);
            } else {
                // Cleared so that a recycled row without photos does not keep the previous image.
                holder.mImageView.setImageDrawable(null);
            }
            holder.mTextView.setText(data.getMessage());
        }
    }

    private static final class ViewHolder {
        private final ImageView mImageView;
        private final TextView mTextView;

        private ViewHolder(View view) {
            mImageView = (ImageView) view.findViewById(R.id.changesImageView);
            mTextView = (TextView) view.findViewById(R.id.changesTextView);
        }
    }
}
