package com.norsaro.lightup.google;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Helpers for Play Services availability and the GCM sender ID.
 */
public class GoogleHelper {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Project number
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Returns the GCM sender ID (project number).
     */
    public static String getSenderId() {
        return SENDER_ID;
    }

    /**
     * Checks that the device has the Google Play Services APK.
     */
    public static boolean checkPlayServices(final Activity activity) {
        // Starts true, so the result is false only when the availability check below returns
        // something other than SUCCESS.
        boolean isSuccess = true;

        /**
         *  구글 플레이 설정 정보 확인
         *  성공하면 0
         */
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

        /** 실패시 */
        if (result != ConnectionResult.SUCCESS) {
            isSuccess = false;

            /** 복구 안되는 에러일때 */
            if (!GooglePlayServicesUtil.isUserRecoverableError(result)) {
                Log.e("Google", "This device is not supported.");
            }
        }

        return isSuccess;
    }
}
