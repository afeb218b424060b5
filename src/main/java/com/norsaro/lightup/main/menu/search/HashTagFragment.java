/*
 * Hashtag search tab: it reads the action bar search text, rewrites it to start with one '#', and
 * runs HashTagLoader with it into a pull-to-refresh endless list. A search starts from a non-empty
 * "hashtag" argument, from the Enter key, or from the search bar click listener, and these
 * listeners are installed only while the tab is visible. The first search inits the loader and
 * later ones restart it. Pull-to-refresh restarts without args, and reaching the list end restarts
 * with last_id of the last story to page. Stories edited elsewhere come back through
 * onActivityResult and replace their row.
 */
package com.norsaro.lightup.main.menu.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppEndlessFragment;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.database.service.UserService;
import com.norsaro.lightup.google.analytics.AnalyticsTracker;
import com.norsaro.lightup.main.OnMainSelectedListener;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.main.menu.MenuFactory;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.util.StringUtil;
import com.norsaro.lightup.view.EndlessPauseOnScrollListener;
import com.norsaro.lightup.view.ProgressDialogFragment;
import com.norsaro.lightup.view.story.StoryView;
import com.google.common.base.Strings;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class HashTagFragment
        extends AppEndlessFragment<PullToRefreshListView, Story, StoryView>
        implements OnMainSelectedListener {

    /**
     * One loader id shared by init, restart and destroy, so every request replaces the same
     * loader.
     */
    private static int LOADER_ID = 1;

    private ProgressDialogFragment mProgressDialogFragment;

    /**
     * Last normalized search text; onLoaderCreate hands it to the loader, and it is put back in
     * the search bar whenever the tab becomes visible.
     */
    private String mSearchText = "";

    /**
     * initLoader is used only for the first search; afterwards restartLoader is needed so new text
     * replaces the old loader.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.sendAppTracker("HashTag");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateView(inflater, container, R.layout.fragment_hash_tag);
        if (getArguments() != null) {
            String hashTagText = getArguments().getString("hashtag");
            // The text goes into the search bar first, because requestHashTagSearch reads its
            // query from there, not from the argument.
            if (!Strings.isNullOrEmpty(hashTagText)) {
                getActionBarLayout().setSearchBarText(hashTagText);
                EditText editText = getActionBarLayout().getSearchEditText();
                // Puts the cursor after the prefilled hashtag.
                editText.setSelection(editText.getText().length());
                requestHashTagSearch();
            }
        }
        return view;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        UserService userService = new UserService();
        User user = userService.get();
        Bundle argument = new Bundle();
        // The current user is passed with the adapter setup as the "user" argument.
        argument.putParcelable("user", user);
        initPullToRefresh();
        setEndlessAdapter(new HashTagAdapter(getActivity()), argument);
        enableEndlessMode();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility hints can arrive before the fragment is attached, and then the action bar
        // cannot be reached.
        if (getActivity() == null) {
            return;
        }
        if (isVisibleToUser) {
            getActionBarLayout().getSearchEditText().setEnabled(true);
            getActionBarLayout().setSearchBarText(mSearchText);
            getActionBarLayout().setSearchBarListeners(
                    new View.OnKeyListener() {
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            boolean handled = false;
                            // Only ACTION_DOWN is handled, so a single Enter press starts one
                            // search rather than one on down and one on up.
                            if (event.getAction() == KeyEvent.ACTION_DOWN
                                    && keyCode == KeyEvent.KEYCODE_ENTER) {
                                handled = true;
                                requestHashTagSearch();
                            }
                            return handled;
                        }
                    },
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            requestHashTagSearch();
                        }
                    });
        } else {
            // Clearing the listeners while hidden keeps other tabs that share the action bar
            // search field from triggering hashtag searches.
            getActionBarLayout().setSearchBarListeners(null, null);
        }
    }

    private void initPullToRefresh() {
        getEndlessView().setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener<ListView>() {
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Null args carry no last_id, so the refresh loads from the start.
                        restartLoader(LOADER_ID, null);
                    }
                }
        );
    }

    //
    // Hash Tag search function

    private void requestHashTagSearch() {
        mSearchText = StringUtil.toString(getActionBarLayout().getSearchEditText());
        // Leading '#' means every run of '#' is removed, then exactly one is prepended: "##cat"
        // becomes "cat" and then "#cat", "#a#b" becomes "#ab", while "a#b" is left as is and
        // becomes "#a#b".
        if (mSearchText.startsWith("#")) {
            mSearchText = mSearchText.replaceAll("#+", "");
        }
        mSearchText = "#" + mSearchText;
        getActionBarLayout().setSearchBarText(mSearchText);

        if (!Strings.isNullOrEmpty(mSearchText.trim())) {
            // The first search creates the loader; later ones restart it so the new mSearchText is
            // read in onLoaderCreate.
            if (firstLoad) {
                initLoader(LOADER_ID, null);
                firstLoad = false;
            } else {
                restartLoader(LOADER_ID, null);
            }
            hideKeyboard(getActivity(), getActionBarLayout().getSearchEditText());
        }
        // Shows the progress layout; HashTagLoader hides it again when the response ends.
        onViewProgressbar(findViewById(R.id.progressLayout, FrameLayout.class));
    }

    //
    // End of hash tag search function

    @Override
    public AppFragment.BackPressed onBackPressed() {
        // Stops any pending load before the default back handling, so results are not delivered to
        // a fragment that is leaving.
        destroyRunningLoader();
        return super.onBackPressed();
    }

    @Override
    public void destroyRunningLoader() {
        destroyLoaderSafe(LOADER_ID);
    }

    @Override
    public Loader<List<Story>> onLoaderCreate(int id, Bundle args) {
        // The loader keeps the search text current at creation plus the args, which are either
        // null or a last_id for paging.
        return new HashTagLoader(getActivity(), this, mSearchText, args);
    }

    @Override
    public void onLoaderFinished(Loader<List<Story>> loader, List<Story> data) {
        super.onLoaderFinished(loader, data);
        updateAdapterList(data);
        // When the base reports the list was cleared, which means a fresh result set, the list
        // scrolls back to the top, but only if it holds any rows.
        if (isClearList()) {
            if (getEndlessAdapter().getCount() > 0) {
                getEndlessView().getRefreshableView().setSelection(0);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONTENT_VIEW
                && resultCode == RESULT_CONTENT_VIEW) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Story story = bundle.getParcelable("story");
                int listPosition = bundle.getInt("list_position");
                // Accepts only indices from 0 to the last item index; Bundle.getInt gives 0 when
                // "list_position" is missing, so that case updates the first row.
                if (listPosition > -1 && listPosition <= getEndlessAdapter().getLastItemIndex()) {
                    getEndlessAdapter().setItem(listPosition, story);
                    getEndlessAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onActionBarChanged(MenuFactory.Menu menu, ActionBarLayout layout) {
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
                Story story = getEndlessAdapter().getLastItem();
                // An empty list has no last item, so no page is requested.
                if (story != null) {
                    Bundle argument = new Bundle();
                    argument.putLong("last_id", story.getId());
                    restartLoader(LOADER_ID, argument);
                }
            }
        };
    }
}
