/*
 * Lists donations in a pull-to-refresh endless list under the user's current lights balance. A
 * loader performs a GET on the DONATION URL. The first load and each pull-to-refresh send no
 * arguments, while scrolling to the end sends the last item's id as "last_id". Each result is
 * passed to updateAdapterList and its loader is then destroyed. Tapping a row opens the detail
 * screen for a result, passing the donation and the balance, and a RESULT_OK reply brings back the
 * new balance.
 */
package com.norsaro.lightup.main.menu.exchange;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppEndlessFragment;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.database.service.UserService;
import com.norsaro.lightup.google.analytics.AnalyticsTracker;
import com.norsaro.lightup.loader.LoaderBuilder;
import com.norsaro.lightup.main.OnMainSelectedListener;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.main.menu.MenuFactory;
import com.norsaro.lightup.model.Donation;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.helper.UserHelper;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.util.DimensionUtil;
import com.norsaro.lightup.util.Logger;
import com.norsaro.lightup.view.EndlessPauseOnScrollListener;
import com.norsaro.lightup.view.ProgressDialogFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class ExchangeFragment extends AppEndlessFragment<PullToRefreshListView, Donation, ExchangeAdapter.ViewHolder>
        implements OnMainSelectedListener {
    /**
     * Request code used for the detail screen; onActivityResult only checks the result code.
     */
    private static final int REQUEST_DETAIL = 1;
    /**
     * Read from the stored user when the view is created, then replaced by the balance the detail
     * screen returns.
     */
    private long mLightsAvailable;
    private ProgressDialogFragment mProgressDialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports this screen to analytics under the name "Exchange".
        AnalyticsTracker.sendAppTracker("Exchange");
    }

    @Override
    public int resource() {
        return R.layout.fragment_exchange;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        initPullToRefresh();
        setEndlessAdapter(new ExchangeAdapter(getActivity()));
        enableEndlessMode();
        // The balance is read before the text view is filled, so the first display already shows
        // it.
        setLightsAvailable();
        updateLightsAvailableTextView(mLightsAvailable);

        onViewProgressbar(findViewById(R.id.progressLayout, FrameLayout.class));
        // The first load has no arguments, so no "last_id" is sent.
        initLoader(null);
    }

    private void initPullToRefresh() {
        getEndlessView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Donation donation = (Donation) parent.getItemAtPosition(position);
                Bundle args = new Bundle();
                args.putParcelable("donation", donation);
                // The detail screen starts from this balance and returns the lowered one when the
                // user goes back.
                args.putLong("lights_available", mLightsAvailable);
                startActivityForResult(AppIntentFactory.get(AppIntentFactory.Keys.EXCHANGE_DETAIL, args), REQUEST_DETAIL);
            }
        });

        getEndlessView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh restarts the loader without "last_id", the same way as the first load.
                restartLoader(null);
            }
        });

        // Empty footer view adds bottom spacing to the list
        View footer = new View(getActivity());
        // The footer height comes from a dimension resource; a width of 0 is enough because the
        // view only adds height.
        int margin = DimensionUtil.dimenToPx_int(getResources(), R.dimen.listView_footer_margin);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(0, margin);
        footer.setLayoutParams(layoutParams);
        getEndlessView().getRefreshableView().addFooterView(footer);
    }

    @Override
    public AppFragment.BackPressed onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public Loader<List<Donation>> onLoaderCreate(int id, Bundle args) {
        return new LoaderBuilder<Donation>(getActivity(), Donation.class)
                .setMethod(Request.Method.GET)
                .setURL(URLFactory.toString(URLFactory.URL.DONATION))
                .setArgs(args)
                .buildListLoader();
    }

    @Override
    public void onLoaderFinished(Loader<List<Donation>> loader, List<Donation> data) {
        super.onLoaderFinished(loader, data);
        // The new list is handed to the base adapter before the loader is dropped.
        updateAdapterList(data);
        // Each loader serves one request; the next page or refresh builds a new one through
        // restartLoader.
        getLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onActionBarChanged(MenuFactory.Menu menu, ActionBarLayout actionBarLayout) {
        // The title comes from the menu entry that selected this screen.
        actionBarLayout.setTitle(menu.getTitleRes());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // If the extra is missing the current balance is kept; any other result code leaves
            // both the balance and the text unchanged.
            mLightsAvailable = data.getLongExtra("lights_available", mLightsAvailable);
            updateLightsAvailableTextView(mLightsAvailable);
        }
    }

    /**
     * Reads the balance from the stored user through UserHelper; on any failure the error is
     * logged and the previous value stays, which is 0 on first use.
     */
    public void setLightsAvailable() {
        UserService userService = new UserService();
        try {
            User me = userService.get();
            UserHelper userHelper = UserHelper.getInstance(me);
            mLightsAvailable = userHelper.getLightsAvailable();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    private void updateLightsAvailableTextView(long lightsAvailable) {
        TextView lightsAvailableTextView = findViewById(R.id.lightsAvailableTextView, TextView.class);
        lightsAvailableTextView.setText(String.format("%d", lightsAvailable));
    }

    @Override
    protected EndlessPauseOnScrollListener getEndlessOnScrollListener() {
        return new EndlessPauseOnScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // E.g. a last item with id 42 requests the next page with "last_id" 42; while the
                // adapter is empty nothing is requested.
                Donation lastItem = getEndlessAdapter().getLastItem();
                if (lastItem != null) {
                    final Bundle args = new Bundle();
                    args.putLong("last_id", lastItem.getId());
                    restartLoader(args);
                }
            }
        };
    }
}
