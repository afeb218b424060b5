/*
 * Wraps AccountManager for the account type KEY_ACCOUNT: the password, the auth token under
 * KEY_AUTH_TOKEN_TYPE and the secret key as user data all belong to one account. setPassword
 * creates the account and removes any other account of the type, and SignUpActivity calls it
 * before the token and key setters. The getters read the first account of the type and return null
 * when there is none.
 */
package com.norsaro.lightup.main.sign.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;

/**
 * Keeps the app's single Android account: its password, the server token and the secret key.
 */
public final class AccountAuthenticatorHelper {

    /**
     * Account type (also the accountType of res/xml/authenticator.xml)
     */
    public static final String KEY_ACCOUNT = "com.norsaro.lightup";

    /**
     * Token type shared with Authenticator, which reads the token under the same key.
     */
    static final String KEY_AUTH_TOKEN_TYPE = "com.norsaro.lightup.token";

    /**
     * User-data key under which the secret key is stored.
     */
    private static final String KEY_SECRET_KEY = "secret_key";

    private final AccountManager mAccountManager;

    private AccountAuthenticatorHelper(Context context) {
        mAccountManager = AccountManager.get(context);
    }

    public static AccountAuthenticatorHelper createInstance(Context context) {
        return new AccountAuthenticatorHelper(context);
    }

    /**
     * Adds the account (replacing any other account of this app) or updates its password.
     */
    public void setPassword(Account account, String password) {
        // Accounts are compared with equals, so name and type must both match; every other account
        // of this type is removed, leaving at most this one.
        boolean exists = false;

        for (Account a : getAccounts()) {
            if (a.equals(account)) {
                exists = true;
            } else {
                removeAccount(a);
            }
        }

        if (exists) {
            mAccountManager.setPassword(account, password);
        } else {
            // No user data is passed here; the secret key is added afterwards with setSecretKey.
            mAccountManager.addAccountExplicitly(account, password, null);
        }
    }

    public void setAuthToken(Account account, String authToken) {
        mAccountManager.setAuthToken(account, KEY_AUTH_TOKEN_TYPE, authToken);
    }

    public void setSecretKey(Account account, String secretKey) {
        mAccountManager.setUserData(account, KEY_SECRET_KEY, secretKey);
    }

    public String getAuthToken() {
        Account account = getAccount();
        // peekAuthToken returns the stored token without asking the authenticator, so null means
        // none is stored.
        return account == null ? null : mAccountManager.peekAuthToken(account, KEY_AUTH_TOKEN_TYPE);
    }

    public String getSecretKey() {
        Account account = getAccount();
        return account == null ? null : mAccountManager.getUserData(account, KEY_SECRET_KEY);
    }

    public boolean isAccount() {
        return getAccounts().length > 0;
    }

    public void removeAccount() {
        for (Account account : getAccounts()) {
            removeAccount(account);
        }
    }

    private Account getAccount() {
        Account[] accounts = getAccounts();
        // After setPassword there is at most one account, so the first one is the one in use.
        return accounts.length > 0 ? accounts[0] : null;
    }

    private Account[] getAccounts() {
        return mAccountManager.getAccountsByType(KEY_ACCOUNT);
    }

    @SuppressWarnings("deprecation")
    private void removeAccount(Account account) {
        // removeAccountExplicitly exists from API 22; before that the deprecated asynchronous
        // removeAccount is used without a callback, so the removal may still be running when this
        // returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mAccountManager.removeAccountExplicitly(account);
        } else {
            mAccountManager.removeAccount(account, null, null);
        }
    }
}
