/*
 * Opens a user's stats screen from a numeric "user_id" extra. It fetches that user over the
 * network, then uses the reply to title the action bar and to add the tab fragment, passing it the
 * user and any "notification_category" extra as arguments. The pending request is kept in a field
 * so onDestroy can cancel it. Nothing is requested when the extras are missing or the id is below
 * 1, so the screen then stays empty.
 */
package com.norsaro.lightup.main.menu.stats;

import android.os.Bundle;

import com.android.volley.Request;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;

import org.json.JSONObject;

public class StatsActivity extends AppActivity {

    /**
     * Request started by requestUser; null until one is sent.
     */
    private Request<JSONObject> mUserRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing id reads as 0, which requestUser rejects.
            long userId = extras.getLong("user_id", 0);
            requestUser(userId);
        }
    }

    @Override
    protected void onDestroy() {
        if (mUserRequest != null) {
            mUserRequest.cancel(); // its answer would start the stats screen in an activity that is gone
        }
        super.onDestroy();
    }

    public void setActionBarLayout(final User user) {
        ActionBarLayout layout = getActionBarLayout();
        // The hero name must be non-null, since it is upper-cased directly.
        layout.setTitle(user.getHeroName().toUpperCase());
        layout.setIcon(R.drawable.ic_back);
        layout.hideButton();
    }

    @Override
    public void startFragment(Bundle args) {
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
            return; // kept from before the activity was recreated
        }
        StatsFragment fragment = new StatsFragment();
        fragment.setArguments(args);

        // commitAllowingStateLoss lets the add go through even when the reply arrives after the
        // activity has saved its state, where plain commit would throw.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitAllowingStateLoss();
    }

    private void requestUser(long userId) {
        // Ids start at 1, so the 0 from a missing extra sends nothing.
        if (userId >= 1) {
            URLFactory.HTTP url = URLFactory.create(URLFactory.URL.USER, "user_id", String.valueOf(userId));
            mUserRequest = RequestExecutor.executeJSON(url, new ResponseAdapter<JSONObject>(){
                @Override
                public void onResponse(JSONObject response) {
                    User user = ResponseDataManager.dataToObject(response, User.class);
                    setActionBarLayout(user);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("user", user);
                    // -1 is kept when the intent has no category, and it matches no tab choice in
                    // StatsFragment.
                    bundle.putInt("notification_category", getIntent().getIntExtra("notification_category", -1));
                    startFragment(bundle);
                }
            });
        }
    }
}
