package com.norsaro.lightup.main.sign.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound by the system AccountManager for the account type
 * {@link AccountAuthenticatorHelper#KEY_ACCOUNT} (res/xml/authenticator.xml).
 */
public class AccountAuthenticatorService extends Service {

    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();

        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
