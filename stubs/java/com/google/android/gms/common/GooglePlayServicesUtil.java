/*
 * Stand-in for Google Play services' GooglePlayServicesUtil, which no registry serves here.
 * Play services count as present, so GCM registration runs on its stand-in.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }
}
