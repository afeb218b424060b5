package com.norsaro.lightup.main.menu.stats;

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

public class StatsActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            long userId = extras.getLong("user_id", 0);
            requestUser(userId);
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
        StatsFragment fragment = new StatsFragment();
        fragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    private void requestUser(long userId) {
        if (userId >= 1) {
            URLFactory.HTTP url = URLFactory.create(URLFactory.URL.USER, "user_id", String.valueOf(userId));
            RequestExecutor.executeJSON(url, new ResponseAdapter<JSONObject>(){
                @Override
                public void onResponse(JSONObject response) {
                    User user = ResponseDataManager.dataToObject(response, User.class);
                    setActionBarLayout(user);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("user", user);
                    bundle.putInt("notification_category", getIntent().getIntExtra("notification_category", -1));
                    if (getSupportFragmentManager().findFragmentById(R.id.container) == null) { // none restored with the screen
                        startFragment(bundle);
                    }
                }
            });
        }
    }
}
