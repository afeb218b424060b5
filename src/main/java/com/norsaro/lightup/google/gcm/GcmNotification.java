/*
 * Turns a GCM message into a system notification. The message's notification ID is used to fetch
 * the full notification from the server, with an Authorization header added when an account
 * exists, and the response is mapped into a Notification model. NotificationHelper then supplies
 * the Intent to open, and the notification is posted under one fixed tag and ID, which cancel
 * removes. Because data passes through callbacks, nothing is shown until the network response
 * arrives.
 */
package com.norsaro.lightup.google.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.app.AppConstant;
import com.norsaro.lightup.main.menu.notification.NotificationHelper;
import com.norsaro.lightup.main.sign.authenticator.AccountAuthenticatorHelper;
import com.norsaro.lightup.model.Notification;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.Header;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.net.volley.request.JSONRequest;
import com.norsaro.lightup.util.Logger;
import com.norsaro.lightup.util.SecurityUtil;

import java.security.SignatureException;
import java.util.Arrays;

import org.json.JSONObject;

public class GcmNotification implements AppConstant {

    public interface OnNotificationResponseListener {
        void onResponse(Notification notification);
    }

    /**
     * Computed once when the class loads; together with ID 0 it identifies the single notification
     * this class posts.
     */
    private static final String NOTIFICATION_TAG = App.getAppName() + "-NOTIFICATION";

    /**
     * Fetches the notification referenced by the GCM message and shows it.
     */
    public static void notify(final Context context, final Bundle message) {

        // The bundle must carry notification_id as a decimal string, since it is parsed with
        // Long.parseLong below. A missing or non-numeric value throws NumberFormatException after
        // the header step.
        Logger.d(message.toString());

        /** 디바이스에 등록되어 있는 Account 가 있으면 Authorization 헤더 추가 */
        AccountAuthenticatorHelper helper = AccountAuthenticatorHelper.createInstance(context);
        // Without an account, the request is made with no Authorization header added here.
        if ( helper.isAccount() ) {
            /**
             * Authorization 생성
             */
            String authorization = null;
            // If signing throws, the exception is only logged and the header is still put, with a
            // null value.
            try {
                authorization = SecurityUtil.generateAuthorization(helper.getAuthToken(), helper.getSecretKey());
            } catch (SignatureException e) { Logger.e(e.toString());}
            /**
             * HEADER Authorization 추가
             */
            Header.put("Authorization", authorization);
        }

        /**
         * Notification Get
         */
        requestNotification(context, Long.parseLong(message.getString("notification_id")), new OnNotificationResponseListener() {
            @Override
            public void onResponse(Notification notification) {

                // Runs when the fetch succeeds. The helper calls back with a notification, the
                // message bundle and a category, and the Intent to open is built from these.
                NotificationHelper.createInstance(notification, new NotificationHelper.Callback() {
                    @Override
                    public void onCallback(Notification notification, Bundle message, NotificationHelper.Category category) {

                        Intent intent = NotificationHelper.getIntent(message, category);

                        GcmNotification.notify(context, notification, intent);
                    }
                });
            }
        });
    }

    /**
     * Uses nf's message as the ticker, the content text and the single InboxStyle line, with the
     * app name as title and the launcher icon as both small and large icon.
     */
    public static void notify(final Context context, Notification nf, Intent intent) {
        /**
         * Gcm Notification 생성
         */
        final Resources res = context.getResources();

        /**
         * Message 내용에 따른 Ticker 변경 처리
         */
        String tickerText = nf.getMessage();

        String title = res.getString(R.string.app_name);
        String text = nf.getMessage();
        Bitmap picture = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);

        NotificationCompat.InboxStyle messageStyle = new NotificationCompat.InboxStyle();
        messageStyle.setBigContentTitle(title);
        messageStyle.addLine(text);

        /**
         * Set required fields, including the small icon, the
         * notification title, and text.
         */
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setDefaults(android.app.Notification.DEFAULT_LIGHTS)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        builder.setLargeIcon(picture).setTicker(tickerText).setStyle(messageStyle);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for intents that match
        // apart from extras, and replaces its extras with this intent's, so a tap opens the latest
        // target. setAutoCancel dismisses the notification on tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent).setAutoCancel(true);

        /**
         * Notification 알람창 생성
         */
        notify(context, builder.build());
    }

    private static void notify(final Context context, final android.app.Notification notification) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same tag and ID 0 every time, so a new notification replaces the one already
        // shown instead of adding another.
        nm.notify(NOTIFICATION_TAG, 0, notification);
    }

    public static void cancel(final Context context) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes that notification by the same tag and ID pair.
        nm.cancel(NOTIFICATION_TAG, 0);
    }


    private static void requestNotification(final Context context, final long notificationId, final OnNotificationResponseListener listener) {

        // This request is built only so its header names can be logged below; the fetch itself is
        // the RequestExecutor call.
        JSONRequest jsonRequest = new JSONRequest(Request.Method.GET, URLFactory.toString(URLFactory.URL.NOTIFICATION_GET, "notification_id", notificationId),
                new ResponseAdapter<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response_data) {
                        Notification notification = ResponseDataManager.dataToObject(response_data, Notification.class);

                        if ( listener != null )
                            listener.onResponse(notification);
                    }
                });
        try {
            // getHeaders may throw AuthFailureError, which is printed and does not stop the fetch.
            Logger.d(Arrays.toString(jsonRequest.getHeaders().keySet().toArray()));
        } catch (AuthFailureError authFailureError) {
            authFailureError.printStackTrace();
        }

        // Fetches by ID, maps the JSON into a Notification and passes it to the listener when one
        // was given. With a null listener the result is dropped.
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.NOTIFICATION_GET, "notification_id", notificationId), new ResponseAdapter<JSONObject>() {
            @Override
            public void onResponse(JSONObject response_data) {
                Notification notification = ResponseDataManager.dataToObject(response_data, Notification.class);
                if ( listener != null )
                    listener.onResponse(notification);
            }
        });
    }
}
