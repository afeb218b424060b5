package com.norsaro.lightup.google.gcm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.norsaro.lightup.database.service.PreferencesService;
import com.norsaro.lightup.google.GoogleHelper;
import com.norsaro.lightup.model.form.NotificationRegisterForm;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.Logger;
import com.norsaro.lightup.util.MapUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Registers the device with GCM and reports the registration ID to the backend.
 */
public final class GcmHelper {

    /**
     * 생성자
     */
    public GcmHelper() {
    }

    /**
     * 초기화
     */
    public static synchronized void init(final Activity activity) {

        // Registration runs only when Play Services is available; otherwise the failure is only
        // logged and nothing is retried.
        GcmHelper       gcmHelper       = new GcmHelper();
        boolean         isPlayServices  = GoogleHelper.checkPlayServices(activity);

        /** Google Play 사용가능할 때 */
        if ( isPlayServices )   gcmHelper.registerInBackground(activity);
        else                    Logger.e("Google - No valid Google Play Services APK found.");

    }

    /**
     * Stores the registration ID in the preferences.
     */
    private void storeRegistrationId(final String registrationId) {

        // Called only from the backend success callback, so a stored ID is one the backend has
        // accepted.
        PreferencesService ps = new PreferencesService();

        ps.put(PreferencesService.Keys.REGISTER.name(), registrationId);
    }

    /**
     * Gets the current registration ID for reference application, or an empty string
     * if the registration ID doesn't exist.
     */
    private String getRegistrationId() {

        PreferencesService  ps = new PreferencesService();
        String              registerKey = ps.get(PreferencesService.Keys.REGISTER);

        if ( registerKey.isEmpty() ) registerKey = "";

        return registerKey;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * 애플리케이션 등록 비동기식 으로 GCM 서버.
     * Sends the registration ID to the backend and, once it is accepted, stores it in the preferences.
     */
    public void registerInBackground(final Context context) {

        // gcm.register does network work, so it runs off the main thread. onPostExecute logs the
        // outcome back on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                String msg = "";

                /** 시도하다 실패하면 ... */
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging .getInstance(context);
                    String tRegistrationId = gcm.register(GoogleHelper.getSenderId());

                    msg = "Device registered, registration ID=" + tRegistrationId;

                    // Reached only when register returns without IOException, so a failed
                    // registration leaves the stored ID unchanged.
                    sendRegistrationIdToBackend(tRegistrationId);

                } catch ( IOException ex ) { msg = "Error :" + ex.getMessage(); }

                // The IOException is turned into the logged message; registration is not retried
                // here.
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Logger.e("Google - " + msg + "\n");
            }
        }.execute(null, null, null);
    }

    /**
     * Sends the registration ID to the backend if it differs from the stored one, and stores it once accepted.
     */
    private void sendRegistrationIdToBackend(final String registrationId) {

        String localRegistrationId = getRegistrationId();

        // Skips the request when this ID was already accepted, so repeated launches with an
        // unchanged ID send nothing.
        if ( !localRegistrationId.equals(registrationId) ) {

            NotificationRegisterForm gcmId = NotificationRegisterForm.of(registrationId);

            RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.NOTIFICATION_REGISTER), MapUtil.toMap(gcmId), new ResponseAdapter<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Stored only on a successful response. After a failure the old value stays,
                    // so the next registration sends the ID again.
                    storeRegistrationId(registrationId);
                }
            });
        }
    }

}
