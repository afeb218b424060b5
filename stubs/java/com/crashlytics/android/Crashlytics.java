/* Stand-in for Crashlytics 1.x, which no registry serves here: crash reporting is not started. */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    /**
     * Empty in this stub, unlike Crashlytics, whose start begins crash reporting.
     */
    public static void start(Context context) {
    }
}
