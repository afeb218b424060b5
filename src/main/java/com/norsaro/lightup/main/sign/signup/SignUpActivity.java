/*
 * Runs the sign-up steps as SignUpIndex fragments in one container and collects the answers
 * through the SignUpListener callbacks into an e-mail form and, on the Facebook path, a separate
 * Facebook form. Each step moves on with next, which records the current step as the new step's
 * previous one for the back button. next(FINISH) before sign up posts the chosen form, stores the
 * returned token and key with the e-mail account from the me request, and shows the invite step.
 * After sign up, next(FINISH) ends with RESULT_OK.
 */
package com.norsaro.lightup.main.sign.signup;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.volley.VolleyError;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.main.sign.MeRequest;
import com.norsaro.lightup.main.sign.authenticator.AccountAuthenticatorHelper;
import com.norsaro.lightup.model.Authentication;
import com.norsaro.lightup.model.Email;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.form.UserCreateForm;
import com.norsaro.lightup.model.form.UserFacebookCreateForm;
import com.norsaro.lightup.net.HTTP_ErrorCode;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.Header;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.InstallationUtil;
import com.norsaro.lightup.util.MapUtil;
import com.norsaro.lightup.util.ToastSingleton;
import com.norsaro.lightup.view.ProgressDialogFragment;
import com.facebook.Session;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sign up: e-mail (or Facebook), name, hero name, then the account is created and signed in,
 * and the invite step is shown. Returns RESULT_OK once the account exists.
 */
public class SignUpActivity extends AppActivity implements SignUpListener {

    /**
     * Filled step by step, and posted unless a Facebook form is present.
     */
    private final UserCreateForm mForm = new UserCreateForm();
    /**
     * Non-null only on the Facebook path; when present it selects the Facebook create URL and a
     * null account password.
     */
    private UserFacebookCreateForm mFacebookForm;

    private SignUpIndex mCurrentIndex;
    /**
     * Set once the account is stored; from then on back and FINISH both end with RESULT_OK.
     */
    private boolean isSignedUp = false;

    private ProgressDialogFragment mDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up);

        // Only on first creation; after recreation the fragment manager restores the shown
        // fragment, but mCurrentIndex stays null, so back then cancels.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putBoolean(KEY_FACEBOOK_SIGNUP, getIntent().getBooleanExtra(KEY_FACEBOOK_SIGNUP, false));
            // The e-mail step reads from these arguments whether this is a Facebook sign up.
            SignUpIndex.EMAIL.getFragment().setArguments(args);

            // A null previous makes back on the first step cancel the sign up.
            SignUpIndex.EMAIL.setPrevious(null);
            showStep(SignUpIndex.EMAIL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook log in of the Facebook sign up
        Session session = Session.getActiveSession();
        if (session != null) {
            // Passes the result to the active Facebook session so its login can complete.
            session.onActivityResult(this, requestCode, resultCode, data);
        }

        // Invite from the contacts: done
        if (requestCode == REQUEST_CONTACT && resultCode == Activity.RESULT_OK) {
            // Goes through next, so the outcome depends on isSignedUp: finish with RESULT_OK after
            // sign up, otherwise the sign-up request.
            next(SignUpIndex.FINISH);
        }
    }

    @Override
    public void onBackPressed() {
        // After sign up, back does not return to the form steps; it ends the flow as signed up.
        if (isSignedUp) {
            next(SignUpIndex.FINISH);
        } else if (mCurrentIndex == null || mCurrentIndex.previous() == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            previous(mCurrentIndex.previous());
        }
    }

    // SignUpListener //

    @Override
    public void next(SignUpIndex nextIndex) {
        if (nextIndex == SignUpIndex.FINISH) {
            if (isSignedUp) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                requestSignUp();
            }
            return;
        }

        // the name step belongs to the e-mail sign up only
        if (nextIndex == SignUpIndex.NAME) {
            // Reaching the name step means the e-mail path, so any Facebook form from an earlier
            // attempt is dropped and the e-mail form gets posted.
            mFacebookForm = null;
        }

        // The back chain is kept on the SignUpIndex values themselves, not in this activity.
        nextIndex.setPrevious(mCurrentIndex);
        showStep(nextIndex);
    }

    @Override
    public void previous(SignUpIndex previousIndex) {
        showStep(previousIndex);
    }

    @Override
    public void onSignUp(UserCreateForm form) {
        mForm.set(form);
    }

    @Override
    public void onSignUp(UserFacebookCreateForm form) {
        // Keeps a new form filled from the given one with set.
        mFacebookForm = new UserFacebookCreateForm().set(form);
    }

    /**
     * The hero name (HeroFragment)
     */
    @Override
    public void onSignUp(String heroName) {
        // The hero name goes into both forms, since either one may be posted.
        mForm.setHeroName(heroName);

        if (mFacebookForm != null) {
            mFacebookForm.setHeroName(heroName);
        }
    }

    @Override
    public void onSignUp(String firstName, String middleName, String lastName) {
        mForm.setFirstName(firstName);
        mForm.setMiddleName(middleName);
        mForm.setLastName(lastName);
    }

    // METHOD //

    private void showStep(SignUpIndex index) {
        mCurrentIndex = index;

        Fragment fragment = index.getFragment();
        // commitAllowingStateLoss lets a step change happen after onSaveInstanceState, for example
        // from a network callback, at the cost of that change not being saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, TAG_DEFAULT_FRAGMENT)
                .commitAllowingStateLoss();
    }

    /**
     * Creates the account on the server, then signs in with it as SignHelper does.
     */
    private void requestSignUp() {
        // Shown until the create or me request ends; both end through dismissDialog.
        mDialogFragment = new ProgressDialogFragment();
        mDialogFragment.show(getSupportFragmentManager(), "dialog");

        final URLFactory.HTTP url;
        final Map<String, String> params;
        final String password;

        if (mFacebookForm != null) {
            url = URLFactory.create(URLFactory.URL.USER_FACEBOOK_CREATE);
            params = MapUtil.toMap(mFacebookForm);
            // A Facebook account is stored without a password.
            password = null;
        } else {
            url = URLFactory.create(URLFactory.URL.USER_CREATE);
            params = MapUtil.toMap(mForm);
            password = mForm.getPassword();
        }
        // Added on top of the form fields on both paths.
        params.put("type", "ANDROID");
        params.put("uuid", InstallationUtil.id());

        RequestExecutor.executeJSON(url, params, new ResponseAdapter<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Authentication.Builder builder =
                        ResponseDataManager.dataToObject(response, Authentication.Builder.class);
                Authentication authentication = builder.build();

                // Set before requestMe, so the me request goes out with the new credentials.
                Header.put("Authorization", authentication.getAuthentication());

                requestMe(authentication, password);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);

                // Network errors get no toast here; other errors toast getErrorData().
                if (!HTTP_ErrorCode.isNetworkError(error)) {
                    ToastSingleton.show(getErrorData());
                }
                dismissDialog();
            }
        });
    }

    /**
     * Caches the user and stores the account under the user's e-mail.
     */
    private void requestMe(final Authentication authentication, final String password) {
        MeRequest.request(new MeRequest.MeResponseListener() {

            @Override
            public void onSuccess(User user, Email email) {
                AccountAuthenticatorHelper helper = AccountAuthenticatorHelper.createInstance(getActivity());
                // The account is named by the e-mail from the me response, so setPassword removes
                // any stored account with another name.
                Account account = new Account(email.getEmail(), AccountAuthenticatorHelper.KEY_ACCOUNT);
                helper.setPassword(account, password);
                helper.setAuthToken(account, authentication.getToken());
                helper.setSecretKey(account, authentication.getSecretKey());

                isSignedUp = true;
                dismissDialog();

                // A null previous keeps the invite step from linking back to the form steps.
                SignUpIndex.INVITE.setPrevious(null);
                showStep(SignUpIndex.INVITE);
            }

            @Override
            public void onError(VolleyError error) {
                // The create request has already succeeded, but no account is stored and the flow
                // stays on the current step.
                showToastHttpNetworkErrorOnly(HTTP_ErrorCode.getErrorCode(error));
                dismissDialog();
            }
        });
    }

    private void dismissDialog() {
        // The null check lets both callbacks call this even after the dialog is gone.
        if (mDialogFragment != null) {
            mDialogFragment.dismiss();
            mDialogFragment = null;
        }
    }
}
