/*
 * Lists missions in a ListView through MissionAdapter, which is filled by a one-shot GET loader
 * for the MISSION_FIVE URL. The fragment records an analytics screen hit on creation and sets the
 * action bar title from the menu entry it belongs to. When data arrives it is pushed into the
 * adapter, and the loader is destroyed.
 */
package com.norsaro.lightup.main.menu.mission;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.google.analytics.AnalyticsTracker;
import com.norsaro.lightup.loader.LoaderBuilder;
import com.norsaro.lightup.main.OnMainSelectedListener;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.main.menu.MenuFactory;
import com.norsaro.lightup.model.Mission;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.view.ProgressDialogFragment;

import java.util.List;

public class MissionListFragment extends AppFragment<List<Mission>> implements OnMainSelectedListener
{
    private MissionAdapter mAdapter;
    private ProgressDialogFragment mProgressDialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Sends the "Mission" screen hit once per fragment creation, not on each view creation.
        AnalyticsTracker.sendAppTracker("Mission");
    }

    @Override
    public int resource()
    {
        return R.layout.fragment_mission;
    }

    @Override
    public void onViewCreated()
    {
        super.onViewCreated();
        ListView listView = findViewById(R.id.listView, ListView.class);
        mAdapter = new MissionAdapter(getActivity());
        listView.setAdapter(mAdapter);

        // The progress layout is handed to the base fragment before the loader starts.
        onViewProgressbar(findViewById(R.id.progressLayout, FrameLayout.class));
        // initLoader is given null args, so onLoaderCreate passes null to setArgs.
        getLoaderManager().initLoader(loaderId(), null, this);
    }

    @Override
    public Loader<List<Mission>> onLoaderCreate(int id, Bundle args)
    {
        return new LoaderBuilder<Mission>(getActivity(), Mission.class)
                .setMethod(Request.Method.GET)
                .setURL(URLFactory.toString(URLFactory.URL.MISSION_FIVE))
                .setArgs(args)
                .buildListLoader();
    }

    @Override
    public void onLoaderFinished(Loader<List<Mission>> loader, List<Mission> data)
    {
        super.onLoaderFinished(loader, data);
        updateAdapterList(mAdapter, data);
        // Destroying the loader once its data is delivered means a later initLoader with the same
        // id builds a new loader and fetches again, instead of redelivering this result.
        getLoaderManager().destroyLoader(loader.getId());

    }

    @Override
    public void onActionBarChanged(MenuFactory.Menu menu, ActionBarLayout actionBarLayout)
    {
        actionBarLayout.setTitle(menu.getTitleRes());
    }
}
