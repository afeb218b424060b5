/*
 * Hosts one JourneyFragment for a user. When the intent carries the user, the action bar and
 * fragment are set up at once. When it carries only an id, the user is fetched first, and both
 * steps happen in the response, with the user added to the fragment's arguments.
 */
package com.norsaro.lightup.main.menu.journey;

import android.os.Bundle;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;

import org.json.JSONObject;

/**
 * A user's journey. Extras: {@code user}, or only {@code user_id} (the user is then fetched).
 */
public class JourneyActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey);

        Bundle extras = getIntent().getExtras();
        // Without extras there is neither a user nor an id, so the screen closes.
        if (extras == null) {
            finish();
            return;
        }

        User user = extras.getParcelable(KEY_USER);
        if (user != null) {
            setActionBarLayout(user);
            // When a child fragment is already present it is kept instead of adding a second one.
            if (getCurrentChild() == null) {
                startFragment(extras);
            }
        } else {
            // A missing id reads as 0 and is sent as is.
            requestUser(extras.getLong(KEY_USER_ID, 0));
        }
    }

    public void setActionBarLayout(final User user) {
        ActionBarLayout layout = getActionBarLayout();
        layout.setTitle(user.getHeroName().toUpperCase());
        layout.setIcon(R.drawable.ic_back);
        layout.hideButton();
    }

    @Override
    public void startFragment(Bundle args) {
        JourneyFragment fragment = new JourneyFragment();
        fragment.setArguments(args);

        // commitAllowingStateLoss lets the add go through even when the network response arrives
        // after the activity saved its state, where a plain commit would throw.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment, TAG_DEFAULT_FRAGMENT)
                .commitAllowingStateLoss();
    }

    private void requestUser(final long userId) {
        URLFactory.HTTP url = URLFactory.create(URLFactory.URL.USER, KEY_USER_ID, userId);
        RequestExecutor.executeJSON(url, new ResponseAdapter<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                User user = ResponseDataManager.dataToObject(response, User.class);
                setActionBarLayout(user);

                Bundle bundle = new Bundle();
                // The original extras are copied and the fetched user is added, so the fragment
                // gets the same arguments as when the caller passed the user.
                bundle.putAll(getIntent().getExtras());
                bundle.putParcelable(KEY_USER, user);
                if (getCurrentChild() == null) {
                    startFragment(bundle);
                }
            }
        });
    }
}
