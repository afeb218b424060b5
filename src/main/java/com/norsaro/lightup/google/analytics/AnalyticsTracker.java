/*
 * Static helpers that send a screen-view hit, and optionally an event, through the trackers cached
 * by AnalyticsManager. Each call sets the screen name on the shared tracker, so the name stays on
 * it for later hits unless it is cleared.
 */
package com.norsaro.lightup.google.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public final class AnalyticsTracker {

    public static void sendGlobalTracker(String screenName) {
        Tracker tracker = AnalyticsManager.getInstance().getTracker(AnalyticsManager.TrackerName.GLOBAL_TRACKER);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public static void sendEcommerceTracker(String screenName) {
        Tracker tracker = AnalyticsManager.getInstance().getTracker(AnalyticsManager.TrackerName.ECOMMERCE_TRACKER);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public static void sendAppTracker(String screenName) {
        Tracker tracker = AnalyticsManager.getInstance().getTracker(AnalyticsManager.TrackerName.APP_TRACKER);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Sends the screen view before the event, then resets the screen name to null so later hits on
     * the app tracker do not carry it.
     */
    public static void sendAppTracker(String screenName, HitBuilders.EventBuilder eventBuilder) {
        Tracker tracker = AnalyticsManager.getInstance().getTracker(AnalyticsManager.TrackerName.APP_TRACKER);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.send(eventBuilder.build());
        tracker.setScreenName(null);
    }
}
