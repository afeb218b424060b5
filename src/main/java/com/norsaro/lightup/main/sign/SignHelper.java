/*
 * Sends sign-in requests, either e-mail and password or a Facebook access token, and turns a
 * success into a stored Android account. Both response classes parse an Authentication from the
 * reply, put its value under "Authorization" in Header, and then run MeRequest. After that,
 * finishLogin writes the password, token and secret key to the account named by the e-mail and
 * passes the account type and name to the callback. The caller's adapter goes to the response
 * class constructors, so the caller can still see errors. With a null callback, the header is
 * still set but no ME request runs and no account is stored.
 */
package com.norsaro.lightup.main.sign;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.main.sign.authenticator.AccountAuthenticatorHelper;
import com.norsaro.lightup.model.Authentication;
import com.norsaro.lightup.model.Email;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.form.FacebookDeviceLoginForm;
import com.norsaro.lightup.model.form.SignInForm;
import com.norsaro.lightup.net.HTTP_ErrorCode;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.Header;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.InstallationUtil;
import com.norsaro.lightup.util.MapUtil;

import java.util.Date;

import org.json.JSONObject;

final public class SignHelper {

    public static SignInForm newSignInForm(Context context, String email, String password) {

        // The form carries the e-mail, the password and this installation's id, which the backend
        // receives as uuid.
        SignInForm form = SignInForm.of(email);
        form.setPassword(password);
        form.setUuid(InstallationUtil.id());

        return form;
    }

    public static void requestLoginFacebook(Context context, String token, Date deadline,
                                            AccountAuthenticatorCallback callback,
                                            ResponseAdapter<JSONObject> adapter) {

        FacebookDeviceLoginForm form = new FacebookDeviceLoginForm();
        form.setAccessToken(token);
        // The expiry is converted from epoch milliseconds to seconds by integer division. For
        // example, 1,500,000,999 ms becomes 1,500,000, with the extra milliseconds dropped.
        form.setExpireDate(deadline.getTime() / 1000);
        form.setUuid(InstallationUtil.id());

        // The form is flattened into a parameter map for the POST body.
        RequestExecutor.executeJSON(
                URLFactory.create(URLFactory.URL.FACEBOOK_DEVICE_LOGIN),
                MapUtil.toMap(form),
                new FacebookSignInResponse(adapter, context, callback));
    }

    public static void requestLogin(Context context, SignInForm form,
                                    ResponseAdapter<JSONObject> adapter,
                                    AccountAuthenticatorCallback callback) {
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.SIGN_IN),
                MapUtil.toMap(form),
                new SignInResponse(adapter, context, form, callback));
    }

    /**
     * Facebook path: the e-mail that names the account is unknown until ME answers. If ME fails,
     * only the AppActivity toast helper runs and the callback is never called.
     */
    private static void requestMe(final Context context,
                                  final Authentication authentication,
                                  final AccountAuthenticatorCallback callback) {
        MeRequest.request(new MeRequest.MeResponseListener() {

            @Override
            public void onError(VolleyError error) {
                AppActivity.showToastHttpNetworkErrorOnly(HTTP_ErrorCode.getErrorCode(error)); // no e-mail, so no account to store
            }

            @Override
            public void onSuccess(User user, Email email) {

                // This form is built from the e-mail alone. No password is set on it before
                // finishLogin stores the account.
                SignInForm form = SignInForm.of(email.getEmail());
                finishLogin(context, form, authentication, callback);
            }
        });
    }

    /**
     * E-mail path: finishLogin is driven by onEndResponse on the adapter given to MeRequest, so it
     * uses the user's own form and does not depend on the profile content. Whether it also runs
     * after an ME error depends on ResponseAdapter.
     */
    private static void requestMe(final Context context,
                                  final SignInForm form,
                                  final Authentication authentication,
                                  final AccountAuthenticatorCallback callback) {
        MeRequest.request(new ResponseAdapter<JSONObject>() {

            @Override
            public void onEndResponse() {
                finishLogin(context, form, authentication, callback);
            }
        });
    }

    private static void finishLogin(Context context, SignInForm form,
                                    Authentication authentication,
                                    AccountAuthenticatorCallback callback) {

        AccountAuthenticatorHelper helper = AccountAuthenticatorHelper.createInstance(context);
        // The account is named by the e-mail and typed with KEY_ACCOUNT. The same pair goes into
        // the result bundle below.
        Account account = new Account(form.getEmail(), AccountAuthenticatorHelper.KEY_ACCOUNT);
        helper.setPassword(account, form.getPassword());
        helper.setAuthToken(account, authentication.getToken());
        helper.setSecretKey(account, authentication.getSecretKey());

        // The Intent is used only to build an extras Bundle with AccountManager's standard keys
        // for account type and name.
        Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, AccountAuthenticatorHelper.KEY_ACCOUNT);
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, form.getEmail());

        // The account data is written even when the callback is null. Only the notification is
        // skipped.
        if (callback != null)
            callback.onComplete(intent.getExtras());
    }

    public interface AccountAuthenticatorCallback {
        void onComplete(Bundle bundle);
    }

    /**
     * Response handler for the Facebook login. It holds the context and callback until the reply
     * arrives.
     */
    private static class FacebookSignInResponse extends ResponseAdapter<JSONObject> {

        private Context mContext;
        private AccountAuthenticatorCallback mCallback;

        private FacebookSignInResponse(ResponseAdapter<JSONObject> adapter,
                                       Context context,
                                       AccountAuthenticatorCallback callback) {
            super(adapter);

            this.mContext = context;
            this.mCallback = callback;
        }

        @Override
        public void onResponse(JSONObject response) {

            Authentication.Builder builder =
                    ResponseDataManager.dataToObject(response, Authentication.Builder.class);
            final Authentication authentication = builder.build();

            // The authorization value is stored before MeRequest is sent, so it is in place for
            // that follow-up request.
            Header.put("Authorization", authentication.getAuthentication());

            // fetch the user, then store the account
            if (mCallback != null) {
                SignHelper.requestMe(mContext, authentication, mCallback);
            }
        }
    }

    /**
     * Response handler for the e-mail and password login. It also keeps the submitted form so the
     * account can be stored under the typed e-mail and password.
     */
    private static class SignInResponse extends ResponseAdapter<JSONObject> {

        private Context mContext;
        private SignInForm mForm;
        private AccountAuthenticatorCallback mCallback;

        private SignInResponse(ResponseAdapter<JSONObject> adapter,
                               Context context, SignInForm form,
                               AccountAuthenticatorCallback callback) {
            super(adapter);

            this.mContext = context;
            this.mForm = form;
            this.mCallback = callback;
        }

        @Override
        public void onResponse(JSONObject response) {

            Authentication.Builder builder =
                    ResponseDataManager.dataToObject(response, Authentication.Builder.class);
            final Authentication authentication = builder.build();

            Header.put("Authorization", authentication.getAuthentication());

            // fetch the user, then store the account
            if (mCallback != null) {
                SignHelper.requestMe(mContext, mForm, authentication, mCallback);
            }
        }
    }

}
