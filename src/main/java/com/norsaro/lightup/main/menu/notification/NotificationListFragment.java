/*
 * Shows the user's notifications in a pull-to-refresh list that loads more pages while scrolling,
 * and keeps the bottom menu's notification badge in step with the server. Pages come from a GET
 * loader: the first page with no arguments, later pages with the id of the last shown item, and
 * each loader is destroyed once its data is handed to the adapter. Opening the screen and each
 * list reset send a mark-all request. Pulling down first sends a mark-by-cell request when rows
 * exist, and tapping a row marks that one notification. Each of these ends by refreshing the
 * badge.
 */
package com.norsaro.lightup.main.menu.notification;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppEndlessFragment;
import com.norsaro.lightup.loader.LoaderBuilder;
import com.norsaro.lightup.main.OnMainSelectedListener;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.main.menu.MenuFactory;
import com.norsaro.lightup.model.Notification;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.DimensionUtil;
import com.norsaro.lightup.view.EndlessPauseOnScrollListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONObject;

public class NotificationListFragment
        extends AppEndlessFragment<PullToRefreshListView, Notification, NotificationListAdapter.ViewHolder>
        implements OnMainSelectedListener {

    @Override
    public int resource() {
        return R.layout.fragment_notification_list;
    }

    @Override
    public void onViewCreated() {
        // The steps run in this order: pull-to-refresh and tap handlers, then the adapter, then
        // endless mode, and only then the first load with null arguments, so the first result has
        // an adapter to fill.
        super.onViewCreated();
        initPullToRefresh();
        setEndlessAdapter(new NotificationListAdapter(getActivity()));
        enableEndlessMode();
        initLoader(null);
        onViewProgressbar(findViewById(R.id.progressLayout, FrameLayout.class));

        // Marks every notification when the screen opens, and refreshes the badge once that
        // request ends.
        resetNotificationCount();
    }

    @Override
    public Loader<List<Notification>> onLoaderCreate(int id, Bundle args) {
        // args is null for the first page and holds "last_id" for later pages, as built in
        // onLoadMore.
        return new LoaderBuilder<>(getActivity(), Notification.class)
                .setMethod(Request.Method.GET)
                .setURL(URLFactory.toString(URLFactory.URL.NOTIFICATION_LIST))
                .setArgs(args)
                .buildListLoader();
    }

    @Override
    public void onLoaderFinished(Loader<List<Notification>> loader, List<Notification> data) {
        super.onLoaderFinished(loader, data);

        // The count is reset only when isClearList() is true, so appending a later page leaves the
        // badge alone.
        if (isClearList()) {
            resetNotificationCount();
        }

        updateAdapterList(data);
        // Each loader is thrown away after it delivers, and every later page or refresh comes from
        // restartLoader with its own arguments.
        getLoaderManager().destroyLoader(loader.getId());
    }

    private void initPullToRefresh() {
        // Hide EndlessView
        getEndlessView().setVisibility(View.INVISIBLE);

        getEndlessView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                        // With rows on screen, the mark-by-cell request runs first, and the reload
                        // and badge update wait for its end response. An empty list skips the
                        // request and reloads the first page at once.
                        if (getEndlessAdapter().getCount() > 0) {
                            // If has notification, do mark by cell & do loadEnd
                            requestMarkByCell(new ResponseAdapter<JSONObject>() {
                                @Override
                                public void onEndResponse() {
                                    restartLoader(null);
                                    getBottomMenuLayout().updateNotification();
                                }
                            });
                        } else {
                            restartLoader(null);
                        }
                    }
                }
        );

        getEndlessView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The helper works out the target bundle and category and hands them back through
                // the callback, which starts the matching activity.
                Notification notification = (Notification) parent.getItemAtPosition(position);

                NotificationHelper.createInstance(notification, new NotificationHelper.Callback() {
                    @Override
                    public void onCallback(Notification notification, Bundle bundle, NotificationHelper.Category category) {
                        NotificationHelper.startActivity(getActivity(), bundle, category);
                    }
                });

                // Mark
                NotificationHelper.requestMark(notification.getId());
                ((NotificationListAdapter) getEndlessAdapter()).markItem((int) id);
                // The server is told by notification id, while the adapter marks the row by the
                // list id cast to int. Unlike the refresh paths, this badge update does not wait
                // for the mark request to end.
                getBottomMenuLayout().updateNotification();
            }
        });

        // Add footer(for avoid bottom blocked)
        View footerView = new View(getActivity());
        // Converts the listView_footer_margin dimension to whole pixels, which become the height
        // of the empty footer view.
        int px = DimensionUtil.dimenToPx_int(getResources(), R.dimen.listView_footer_margin);
        footerView.setLayoutParams(new AbsListView.LayoutParams(0, px));
        getEndlessView().getRefreshableView().addFooterView(footerView);
    }


    @Override
    protected EndlessPauseOnScrollListener getEndlessOnScrollListener() {
        return new EndlessPauseOnScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Asks for the next page, keyed by the last shown notification's id. With no items
                // there is nothing to page from, so no request is made.
                Notification lastNotification = getEndlessAdapter().getLastItem();
                if (lastNotification != null) {
                    Bundle args = new Bundle();
                    args.putLong("last_id", lastNotification.getId());
                    restartLoader(args);
                }
            }
        };
    }

    @Override
    public void onActionBarChanged(MenuFactory.Menu selectedMenu, ActionBarLayout actionBar) {
        // Only the action bar title changes with the selected menu.
        actionBar.setTitle(selectedMenu.getTitleRes());
    }

    /* Mark requests */
    private void requestMarkByCell(ResponseAdapter<JSONObject> responseAdapter) {
        // Both mark requests take a response adapter, and callers refresh the badge in its
        // onEndResponse.
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.NOTIFICATION_MARK_BY_CELL), responseAdapter);
    }

    private void requestMarkAll(ResponseAdapter<JSONObject> responseAdapter) {
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.NOTIFICATION_MARK_ALL), responseAdapter);
    }

    private void resetNotificationCount() {
        requestMarkAll(new ResponseAdapter<JSONObject>() {
            @Override
            public void onEndResponse() {
                getBottomMenuLayout().updateNotification();
            }
        });
    }

    @Override
    public int endlessViewID() {
        return R.id.pull_to_refresh_list_view;
    }
}
