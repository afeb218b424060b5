/*
 * Decides the start screen: an AsyncTaskLoader reads the stored token and secret key off the main
 * thread, and onLoadFinished routes on whether a token was found. With a token, the Authorization
 * header is set and GCM is initialised before the main screen starts; without one, the sign screen
 * starts.
 */
package com.norsaro.lightup.main.sign.authenticator;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.google.gcm.GcmHelper;
import com.norsaro.lightup.model.Authentication;
import com.norsaro.lightup.net.volley.Header;

/**
 * Reads the stored account: with a token, signs in with it and goes to the main screen,
 * otherwise goes to the sign screen. Either way the calling activity finishes.
 */
public class AccountAuthenticatorLoaderCallbacks implements LoaderManager.LoaderCallbacks<Authentication> {

    private final Activity mActivity;

    public AccountAuthenticatorLoaderCallbacks(Activity activity) {
        mActivity = activity;
    }

    @Override
    public Loader<Authentication> onCreateLoader(int id, Bundle args) {
        return new AccountLoader(mActivity);
    }

    @Override
    public void onLoadFinished(Loader<Authentication> loader, Authentication authentication) {
        if (authentication != null) {
            // Set before the main screen starts, so its requests carry the stored credentials.
            Header.put("Authorization", authentication.getAuthentication());
            GcmHelper.init(mActivity);

            mActivity.startActivity(AppIntentFactory.get(AppIntentFactory.Keys.MAIN));
        } else {
            mActivity.startActivity(AppIntentFactory.get(AppIntentFactory.Keys.SIGN));
        }
        // Finishing in both branches lets the started screen replace this one.
        mActivity.finish();
    }

    @Override
    public void onLoaderReset(Loader<Authentication> loader) {
    }

    private static class AccountLoader extends AsyncTaskLoader<Authentication> {

        private AccountLoader(Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            // Forces a load on every start and keeps no cached result, so a restarted loader reads
            // the account again.
            forceLoad();
        }

        @Override
        public Authentication loadInBackground() {
            AccountAuthenticatorHelper helper = AccountAuthenticatorHelper.createInstance(getContext());

            String token = helper.getAuthToken();
            // No token means not signed in, whatever secret key is stored.
            if (token == null) {
                return null;
            }

            return new Authentication.Builder(token, helper.getSecretKey()).build();
        }
    }
}
