/*
 * Handles incoming GCM intents on the IntentService worker thread. A non-empty message of the
 * regular message type becomes a shown notification through GcmNotification, and the intent is
 * then marked complete with GcmBroadcastReceiver.
 */
package com.norsaro.lightup.google.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.norsaro.lightup.app.App;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        // The string passed to super names the service's worker thread.
        super(App.getAppName() + " Google Cloud Messaging Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        /**
         * Alarm 에 대한 타입 분류 (error)
         */
        String messageType = gcm.getMessageType(intent);

        /**
         * GCM 이 있을 때
         */
        if ( extras != null && !(extras.isEmpty()) ) {

            /**
             * messageType 에 있어 에러 일때와 아닐때를 판단하여
             * 에러가 아닌 경우 처리
             */
            if ( !(isMessageTypeError(messageType)) ) {

                (new Handler()).post(new BackendRunnable(extras));

                sendNotification(extras);
            }
        }

        // Reached on every path, including empty extras and error types, so each delivered intent
        // is completed.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * messageType Error 가 있나 있으면 true / 없으면 false
     * @param messageType Error Type
     */
    private boolean isMessageTypeError(final String messageType) {

        // True for any type other than MESSAGE_TYPE_MESSAGE, including null. For example, a
        // deleted-messages type matches the second test, and an unknown type matches the third.
        return GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType) ||
                GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)   ||
                !GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType);

    }

    private void sendNotification(final Bundle message) {

        GcmNotification.notify(this.getApplicationContext(), message);

    }

    private void sendToBackend(final Bundle extras) {

        extras.clone();

    }

    /**
     * Holds the extras and hands them to sendToBackend when the Handler runs it.
     */
    private final class BackendRunnable implements Runnable {

        private Bundle mBundle;

        private BackendRunnable(final Bundle extras) {

            this.mBundle = extras;
        }

        @Override
        public void run() {

            GcmIntentService.this.sendToBackend(this.mBundle);
        }
    }

}
