/*
 * Sign-in screen with an e-mail and password form and a Facebook button. It is also the SignHelper
 * callback: when SignHelper has stored the account, onComplete passes the bundle to the account
 * authenticator result, sets RESULT_OK and closes the screen. A progress dialog is shown before
 * each login attempt and dismissed on failures. A Facebook failure shows a dialog whose positive
 * button returns result code 1, which the calling screen treats as a request to sign up.
 */
package com.norsaro.lightup.main.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.main.dialog.PopUpDialog;
import com.norsaro.lightup.main.sign.authenticator.AccountAuthenticatorActivity;
import com.norsaro.lightup.model.form.SignInForm;
import com.norsaro.lightup.net.HTTP_ErrorCode;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.Logger;
import com.norsaro.lightup.util.StringUtil;
import com.norsaro.lightup.util.ToastSingleton;
import com.norsaro.lightup.view.ProgressDialogFragment;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

/**
 * Sign in Activity class.
 */
public class SignInActivity extends AccountAuthenticatorActivity implements SignHelper.AccountAuthenticatorCallback {

    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    /**
     * Holds the most recent form built from the fields. It is replaced on every Enter click.
     */
    private SignInForm mForm;
    /**
     * The progress dialog currently on screen. Each click makes a new one, so dismiss acts only on
     * the latest.
     */
    private DialogFragment mDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.activity_sign_in);

        mEmailEditText      = (EditText) findViewById(R.id.emailEditText);
        mPasswordEditText   = (EditText) findViewById(R.id.passwordEditText);

        // Facebook
        findViewById(R.id.facebookLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mDialogFragment = new ProgressDialogFragment();
                mDialogFragment.show(getSupportFragmentManager(), "dialog");

                openActiveFacebook();
            }
        });

        // Enter - Authentication Email
        findViewById(R.id.enterButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // checkArgument throws IllegalArgumentException carrying the given message, and
                // the catch below shows it as a toast. For example, an e-mail field holding "   "
                // trims to "" and fails the first check, so the error_empty_email text appears and
                // no request is sent. The e-mail is checked before the password.
                try {

                    final String SIGN_IN_EMAIL = StringUtil.toString(mEmailEditText);
                    final String SIGN_IN_PASS = StringUtil.toString(mPasswordEditText);

                    // Check
                    Preconditions.checkArgument(!Strings.isNullOrEmpty(SIGN_IN_EMAIL.trim()),
                            getResources().getString(R.string.error_empty_email));
                    Preconditions.checkArgument(!Strings.isNullOrEmpty(SIGN_IN_PASS.trim()),
                            getResources().getString(R.string.error_empty_password));

                    mForm = SignHelper.newSignInForm(getApplicationContext(), SIGN_IN_EMAIL, SIGN_IN_PASS);

                    mDialogFragment = new ProgressDialogFragment();
                    mDialogFragment.show(getSupportFragmentManager(), "dialog");

                    // This adapter handles only errors. Success comes back through this activity's
                    // onComplete, passed as the callback, after the account is stored.
                    SignHelper.requestLogin(getActivity(), mForm,
                            new ResponseAdapter<JSONObject>() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    super.onErrorResponse(error);

                                    // Network errors get no toast here. Other errors show the
                                    // error data the base adapter collected in
                                    // super.onErrorResponse.
                                    if(!HTTP_ErrorCode.isNetworkError(error)) {
                                        ToastSingleton.show(getErrorData());
                                    }
                                    mDialogFragment.dismiss();
                                }

                            }, (SignInActivity) getActivity());

                } catch (IllegalStateException e) {
                    ToastSingleton.show(e.getMessage());
                } catch (IllegalArgumentException e) {
                    ToastSingleton.show(e.getMessage());
                }

            }
        });

        findViewById(R.id.resetPasswordTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(AppIntentFactory.get(AppIntentFactory.Keys.RESET_PASSWORD));
            }
        });
    }

    @Override
    protected void onActivity() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook session must see activity results for the login UI it launches to finish
        // and report its state.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // CANCELED tells the calling screen to stay where it is.
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    private void openActiveFacebook() {
        // The status callback can run several times for one session. The flag makes sure the
        // backend login is sent only once. A later call with the session already open goes to the
        // else branch and just dismisses the progress dialog.
        Session.openActiveSession(this, true, new Session.StatusCallback() {

            private boolean isFirstTimeCall = true;

            @Override
            public void call(Session session, SessionState state, Exception exception) {

                if (state.isOpened() && isFirstTimeCall) {

                    isFirstTimeCall = false;

                    Session.NewPermissionsRequest newPermissionsRequest = new Session
                            .NewPermissionsRequest(getActivity(), Arrays.asList("publish_actions"));
                    // The backend login just below is sent right after this permission request,
                    // without waiting for it to be granted.
                    session.requestNewPublishPermissions(newPermissionsRequest);

                    requestFacebookLogin(session.getAccessToken(), session.getExpirationDate());
                } else {

                    if (exception != null) {
                        Logger.e(exception.toString());

                        // Wrapping the exception in a VolleyError lets HTTP_ErrorCode classify it
                        // like a network failure.
                        VolleyError error = new VolleyError(exception);

                        AppActivity.showToastHttpNetworkErrorOnly(HTTP_ErrorCode.getErrorCode(error));
                    }

                    // Hide the progress dialog
                    if(mDialogFragment != null)
                        mDialogFragment.dismiss();

                }
            }
        });
    }

    private void requestFacebookLogin(String token, Date deadline) {

        // This activity is passed as the account callback. The adapter's onResponse sets RESULT_OK
        // and closes the screen.
        SignHelper.requestLoginFacebook(getApplicationContext(),
                token, deadline, this, new ResponseAdapter<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);

                mDialogFragment.dismiss();

                // Any exception while classifying the error or showing the dialog is printed and
                // swallowed.
                try {

                    if (!HTTP_ErrorCode.isNetworkError(error))
                        showDialogFacebookError();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The positive button returns result code 1, which makes the calling screen open sign-up with
     * the Facebook flag. The negative button only closes the dialog, so the user stays here and
     * can retry.
     */
    private void showDialogFacebookError() {

        final PopUpDialog dialog = new PopUpDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(R.string.error_facebook_login);
        dialog.setPositiveButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                getActivity().setResult(1);
                getActivity().finish();
            }
        });
        dialog.setNegativeButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onComplete(Bundle bundle) {
        // The bundle holds the account type and name. setResult and finish follow so the caller
        // receives RESULT_OK.
        setAccountAuthenticatorResult(bundle);
        setResult(Activity.RESULT_OK);
        finish();
    }

}
