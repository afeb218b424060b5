/*
 * Lists one user's stories in a pull-to-refresh list with endless paging. The user id is read once
 * from the arguments, and each load runs a JourneyLoader for that id. The first load and a refresh
 * pass no arguments; a page request passes the id of the last story shown. Results go to the
 * endless adapter, and stories edited in their own screen are written back into the list at their
 * position.
 */
package com.norsaro.lightup.main.menu.journey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppEndlessAdapter;
import com.norsaro.lightup.app.AppEndlessFragment;
import com.norsaro.lightup.google.analytics.AnalyticsTracker;
import com.norsaro.lightup.main.OnMainSelectedListener;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.main.menu.MenuFactory;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.view.EndlessPauseOnScrollListener;
import com.norsaro.lightup.view.story.JourneyView;
import com.norsaro.lightup.view.story.StoryView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * A user's journey: the stories the user wrote, newest first.
 * Arguments: {@code user} (main menu, with {@code me}) or {@code user_id} (JourneyActivity).
 */
public class JourneyFragment extends AppEndlessFragment<PullToRefreshListView, Story, StoryView>
        implements OnMainSelectedListener {

    private static final int LOADER_ID = 1;

    /**
     * This is 0 when the arguments hold neither a user nor an id.
     */
    private long mUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.sendAppTracker("Journey");
    }

    @Override
    public int resource() {
        return R.layout.fragment_journey;
    }

    @Override
    public int endlessViewID() {
        return R.id.pullToRefreshListView;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        User user = getArguments().getParcelable(KEY_USER);
        // The user object wins over user_id when both are present.
        mUserId = user != null ? user.getId() : getArguments().getLong(KEY_USER_ID, 0);

        getEndlessView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Null arguments make the loader start again from the newest story.
                restartLoader(LOADER_ID, null);
            }
        });
        setEndlessAdapter(new JourneyAdapter(getActivity()));
        enableEndlessMode();

        onViewProgressbar(findViewById(R.id.progressLayout, FrameLayout.class));
        // Loading starts here, after the adapter and progress layout are set, so the first result
        // has a place to go.
        restartLoader(LOADER_ID, null);
    }

    @Override
    public Loader<List<Story>> onLoaderCreate(int id, Bundle args) {
        return new JourneyLoader(getActivity(), mUserId, args);
    }

    @Override
    public void onLoaderFinished(Loader<List<Story>> loader, List<Story> data) {
        super.onLoaderFinished(loader, data);
        updateAdapterList(data);

        // loaded once: not again when the screen comes back
        getLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void destroyRunningLoader() {
        destroyLoaderSafe(LOADER_ID);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // a story changed in its own screen
        if (requestCode == REQUEST_CONTENT_VIEW && resultCode == RESULT_CONTENT_VIEW && data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                Story story = extras.getParcelable(KEY_STORY);
                int position = extras.getInt(KEY_LIST_POSITION);
                // Only a valid index is updated, from 0 up to the last item's index. With items 0
                // to 4, a position of 5 or -1 is ignored.
                if (story != null && position > -1 && position <= getEndlessAdapter().getLastItemIndex()) {
                    getEndlessAdapter().setItem(position, story);
                    getEndlessAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onActionBarChanged(MenuFactory.Menu menu, ActionBarLayout actionBarLayout) {
        actionBarLayout.setTitle(menu.getTitleRes());
    }

    @Override
    protected EndlessPauseOnScrollListener getEndlessOnScrollListener() {
        return new EndlessPauseOnScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Paging keys on the last story's id, sent as last_id. With an empty list there is
                // no key, so no further page is requested.
                Story story = getEndlessAdapter().getLastItem();
                if (story != null) {
                    Bundle args = new Bundle();
                    args.putLong("last_id", story.getId());
                    restartLoader(LOADER_ID, args);
                }
            }
        };
    }

    private static class JourneyAdapter extends AppEndlessAdapter<Story, StoryView> {

        /**
         * A story deleted from its view is removed from this adapter, and the list is redrawn at
         * once.
         */
        private final StoryView.OnDeleteListener mListener = new StoryView.OnDeleteListener() {
            @Override
            public void onDelete(Story story) {
                remove(story);
                notifyDataSetChanged();
            }
        };

        private JourneyAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The footer row is checked first, so getItem is only called for story rows.
            if (isFooterView(position)) {
                return getFooterView(position, convertView, parent);
            }

            // Only JourneyView instances are reused; any other convertView gets a new JourneyView.
            StoryView view = convertView instanceof JourneyView
                    ? (StoryView) convertView
                    : new JourneyView(getContext());
            setViewHolder(view, getItem(position), position, parent);
            return view;
        }

        @Override
        public void setViewHolder(StoryView view, Story story, int position, ViewGroup parent) {
            // every story is the journey owner's: the user header does not open the journey again
            view.setBuilder(view.getBuilder().reset(story, true, false, mListener), this, position);
        }
    }
}
