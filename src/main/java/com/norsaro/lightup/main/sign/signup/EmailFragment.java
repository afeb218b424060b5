/*
 * Runs the first sign-up step. It collects email and password, asks the server whether the email
 * already exists, and for a free email hands the form to the hosting SignUpListener and moves to
 * NAME. A second path checks a fixed email, opens a Facebook session and moves straight to HERO
 * with a UserFacebookCreateForm. That path starts from the Facebook layout, from
 * startFacebookSignUp(), or once from onStart() when the "facebook_signup" argument is true. Both
 * paths share request() for the existence check, and on bad input or a refusal they show a toast
 * instead of advancing.
 */
package com.norsaro.lightup.main.sign.signup;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norsaro.lightup.R;
import com.norsaro.lightup.model.form.UserCreateForm;
import com.norsaro.lightup.model.form.UserFacebookCreateForm;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.StringUtil;
import com.norsaro.lightup.util.ToastSingleton;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;

public class EmailFragment extends SignUpFragment
{
    private EditText mEmailEditText;

    private EditText mPasswordEditText;

    private EditText mConfirmEditText;

    private View.OnClickListener mFacebookListener;

    /**
     * Set from the fragment arguments in onCreate and consumed once in onStart, so the Facebook
     * flow starts by itself only on the first start after creation.
     */
    private boolean isFacebookSignUp = false;

    @Override
    public int resource()
    {
        return R.layout.fragment_sign_up_email;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().getBoolean("facebook_signup", false))
        {
            isFacebookSignUp = true;
        }
    }

    @Override
    public void onViewCreated()
    {
        // Lights the progress markers for this first step; each later step passes a larger end
        // position.
        markerOn(0, 1);

        findViewById(R.id.enterButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // createForm throws with a localized message on the first failed check, and
                    // the catch below shows that message, so no request is sent for invalid input.
                    final UserCreateForm form = createForm();

                    request(form, new ResponseAdapter<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject object)
                        {
                            if (getSignUpListener() == null)
                            {
                                return; // the step was left before the answer came
                            }
                            // optBoolean returns false when "data" is missing or not a boolean, so
                            // only an explicit true from the server counts as an email already in
                            // use.
                            if (!object.optBoolean("data"))
                            {
                                // The form is handed over before next(), so the listener already
                                // holds email and password when the NAME step appears.
                                getSignUpListener().onSignUp(form);
                                getSignUpListener().next(SignUpIndex.NAME);
                            }
                            else
                            {
                                ToastSingleton.show(R.string.error_already_email);
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    ToastSingleton.show(e.getMessage());
                }
            }
        });

        // Kept in a field because onStart() and startFacebookSignUp() call it directly, not only
        // through a click.
        mFacebookListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    final UserCreateForm form = createFormFacebook();

                    request(form, new ResponseAdapter<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject object)
                        {
                            if (getSignUpListener() == null)
                            {
                                return; // the step was left before the answer came
                            }
                            // The check runs on the fixed email from createFormFacebook(), so the
                            // session opens only when the server reports that address as free.
                            if (!object.optBoolean("data"))
                            {
                                openFacebookSession(form);
                            }
                            else
                            {
                                ToastSingleton.show(R.string.error_already_email);
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    ToastSingleton.show(e.getMessage());
                }
            }
        };

        findViewById(R.id.facebookLayout).setOnClickListener(mFacebookListener);

        mEmailEditText = (EditText) findViewById(R.id.emailEditText);
        mPasswordEditText = (EditText) findViewById(R.id.passwordEditText);
        mConfirmEditText = (EditText) findViewById(R.id.rePasswordEditText);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // mFacebookListener is assigned in onViewCreated(), which must have run before this point;
        // clearing the flag afterwards keeps later starts of the fragment from reopening the
        // session.
        if (isFacebookSignUp)
        {
            mFacebookListener.onClick(findViewById(R.id.facebookLayout));
            isFacebookSignUp = false;
        }
    }

    @Override
    public void request(UserCreateForm form, ResponseAdapter<JSONObject> adapter)
    {
        // Sends the email as query parameter "q" to the USER_EMAIL_EXISTS URL; the adapter passed
        // in decides what to do with the answer, which lets both buttons share this check.
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.USER_EMAIL_EXISTS), "q", form
                .getEmail(), adapter);
    }

    private UserCreateForm createForm() throws Exception
    {
        final UserCreateForm form = new UserCreateForm();

        form.setEmail(StringUtil.toString(mEmailEditText));
        form.setPassword(StringUtil.toString(mPasswordEditText));
        form.setConfirm(StringUtil.toString(mConfirmEditText));

        // checkArgument throws IllegalArgumentException and checkState throws
        // IllegalStateException; both reach the caller's catch of Exception. Empty fields are
        // tested first, then email format, then password match, so an empty form reports the
        // missing email before anything else.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(form.getEmail()), getResources()
                .getString(R.string.error_empty_email));
        Preconditions.checkArgument(!Strings.isNullOrEmpty(form.getPassword()), getResources()
                .getString(R.string.error_empty_password));
        Preconditions.checkArgument(!Strings.isNullOrEmpty(form.getConfirm()), getResources()
                .getString(R.string.error_empty_password_confirm));

        Preconditions.checkState(!StringUtil.isNotEmail(form.getEmail()), getResources().getString(
                R.string.error_email_valid));
        Preconditions.checkState(form.equalsPassword(), getResources().getString(
                R.string.error_not_equals_password));

        return form;
    }

    private UserCreateForm createFormFacebook() throws Exception
    {
        final UserCreateForm form = new UserCreateForm();

        // Fixed email and password let this form pass through the same existence check as the
        // email path; the Facebook session adds the access token later.
        form.setEmail("guest@signup.example");
        form.setPassword("0000");
        form.setConfirm("0000");

        return form;
    }

    private void openFacebookSession(final UserCreateForm userCreateForm)
    {
        // With allowLoginUI true the Facebook SDK may show its login screen; the callback can fire
        // on each state change, and only an opened session builds the form and advances.
        Session.openActiveSession(getActivity(), true, new Session.StatusCallback()
        {
            @Override
            public void call(Session session, SessionState state, Exception exception)
            {
                if (session.isOpened())
                {
                    final UserFacebookCreateForm form = new UserFacebookCreateForm();

                    form.setAccessToken(session.getAccessToken());
                    // Turns the session's expiration Date into Unix seconds, for example
                    // 1,500,000,000,000 ms becomes 1,500,000,000; the UTC zone does not change the
                    // instant.
                    form.setExpireDate(new DateTime(session.getExpirationDate(), DateTimeZone.UTC).getMillis() / 1000);
                    // Email, password and confirm are copied from the form that passed the
                    // existence check.
                    form.setEmail(userCreateForm.getEmail());
                    form.setPassword(userCreateForm.getPassword());
                    form.setConfirm(userCreateForm.getConfirm());

                    getSignUpListener().onSignUp(form);
                    // Facebook sign-up skips NAME and goes directly to HERO.
                    getSignUpListener().next(SignUpIndex.HERO);
                }
            }
        });
    }

    /**
     * Runs the same Facebook flow as tapping the layout; usable only after onViewCreated() has set
     * mFacebookListener.
     */
    public void startFacebookSignUp()
    {
        mFacebookListener.onClick(findViewById(R.id.facebookLayout));
    }
}
