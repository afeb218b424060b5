/* Stand-in for Google Analytics' Tracker, which no registry serves here: it keeps the screen name and sends nothing. */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /**
     * This stub drops the hit, unlike the real Tracker, which dispatches it to Analytics.
     */
    public void send(Map<String, String> params) {
    }
}
