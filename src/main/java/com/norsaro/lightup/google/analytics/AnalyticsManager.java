/*
 * Keeps one process-wide AnalyticsManager that lazily builds and caches a Google Analytics Tracker
 * per TrackerName. initializer stores the context and property ID that getTracker later reads, so
 * it has to run before the first getTracker. Trackers already cached keep the settings they were
 * built with.
 */
package com.norsaro.lightup.google.analytics;

import android.content.Context;

import com.norsaro.lightup.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsManager {

    /**
     * Cache filled on the first request for each key, and touched only inside the synchronized
     * getTracker.
     */
    private Map<TrackerName, Tracker> mTrackers = new HashMap<>();
    private static volatile AnalyticsManager sInstance = null;
    private Context mContext;
    private String mPropertyId;

    public enum TrackerName {
        APP_TRACKER, // App only tracker
        GLOBAL_TRACKER, // Global Tracker
        ECOMMERCE_TRACKER, // Ecommerce Tracker
    }

    private AnalyticsManager() {
    }

    public static AnalyticsManager getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsManager();
        }
        return sInstance;
    }

    public void initializer(Context context, String propertyId) {
        mContext = context;
        mPropertyId = propertyId;
    }

    /**
     * Repeated calls with the same name return the same Tracker instance.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);

            Tracker tracker = null;

            // Only APP_TRACKER uses the stored property ID; every other case is configured from
            // R.xml.global_tracker.
            if (trackerId == TrackerName.APP_TRACKER) {
                tracker = analytics.newTracker(mPropertyId);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                tracker = analytics.newTracker(R.xml.global_tracker);
            } else if (trackerId == TrackerName.ECOMMERCE_TRACKER) {
                tracker = analytics.newTracker(R.xml.global_tracker);
            } else {
                tracker = analytics.newTracker(R.xml.global_tracker);
            }

            mTrackers.put(trackerId, tracker);
        }

        return mTrackers.get(trackerId);
    }
}
