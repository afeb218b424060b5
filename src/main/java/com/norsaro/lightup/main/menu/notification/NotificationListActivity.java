/*
 * Hosts the notification list screen: it records an analytics screen hit, sets the layout and
 * action bar, and adds a NotificationListFragment to the container on first creation.
 */
package com.norsaro.lightup.main.menu.notification;

import android.os.Bundle;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.google.analytics.AnalyticsTracker;
import com.norsaro.lightup.main.actionbar.ActionBarLayout;

/**
 * @description Notification 페이지
 */
public class NotificationListActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AnalyticsTracker
        AnalyticsTracker.sendAppTracker("Notification");

        setContentView(R.layout.activity_notification_list);
        setActionBarLayout();

        // On recreation the fragment manager restores the fragment already added, so adding it
        // again would put a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new NotificationListFragment())
                    .commit();
        }
    }

    /**
     * actionbar setting
     */
    public void setActionBarLayout() {
        // The action bar shows the notifications title and a back icon, and its button is hidden.
        ActionBarLayout actionBarLayout = getActionBarLayout();
        actionBarLayout.setTitle(R.string.title_notifications);
        actionBarLayout.setIcon(R.drawable.ic_back);
        actionBarLayout.hideButton();
    }


}
