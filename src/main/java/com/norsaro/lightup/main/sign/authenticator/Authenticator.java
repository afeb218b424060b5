/*
 * Answers the system AccountManager for this app's account type, bound through
 * AccountAuthenticatorService. Adding an account, or asking for a token when none is stored,
 * returns an intent for the sign-in screen that carries the request's response object, so that
 * screen completes the request. A stored token is returned directly. Editing properties throws,
 * and feature queries always answer false.
 */
package com.norsaro.lightup.main.sign.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norsaro.lightup.app.AppIntentFactory;

/**
 * The account authenticator of the app's account type: new accounts are made by signing in,
 * auth tokens are the server tokens stored at sign in.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    private final Context mContext;

    public Authenticator(Context context) {
        super(context);

        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) {
        // Only the response is used; every add request goes to sign in.
        return signIn(response);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) {
        // Reads the app's own token type, whatever authTokenType the caller passed.
        final String authToken = AccountManager.get(mContext)
                .peekAuthToken(account, AccountAuthenticatorHelper.KEY_AUTH_TOKEN_TYPE);

        // Both null and empty count as no token and lead to sign in.
        if (TextUtils.isEmpty(authToken)) {
            return signIn(response);
        }

        // Account name, type and token are the keys AccountManager reads from a successful token
        // result.
        final Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                     Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                              String[] features) {
        final Bundle result = new Bundle();
        // Every feature query answers false.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /**
     * The sign-in screen answers the request (SignInActivity is an AccountAuthenticatorActivity).
     */
    private Bundle signIn(AccountAuthenticatorResponse response) {
        final Intent intent = AppIntentFactory.get(AppIntentFactory.Keys.SIGN_IN);
        // AccountAuthenticatorActivity.onCreate reads the response from this extra, and its finish
        // sends the result or a cancel.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

        final Bundle bundle = new Bundle();
        // KEY_INTENT tells AccountManager to launch this intent instead of taking a result from
        // this call.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }
}
