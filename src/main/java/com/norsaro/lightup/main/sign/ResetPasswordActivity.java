/*
 * Screen that takes an e-mail address, checks its format locally, and posts it to the
 * password-find endpoint. A success response shows a pop-up, and the screen closes only when its
 * positive button is pressed. An error response shows a pop-up naming the address and leaves the
 * screen open so the user can retry.
 */
package com.norsaro.lightup.main.sign;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.main.dialog.PopUpDialog;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.StringUtil;
import com.norsaro.lightup.util.ToastSingleton;

import org.json.JSONObject;

/**
 * Activity : asks for an e-mail address and requests
 * a password reset for it.
 */
public class ResetPasswordActivity extends AppActivity {

    // VALUES //

    private EditText mEmailEditText;

    // LIFE CYCLE //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content View
        setContentView(R.layout.activity_reset_password);

        // EditText
        mEmailEditText = (EditText) findViewById(R.id.emailEditText);

        // Button
        findViewById(R.id.enterButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String EMAIL =
                        StringUtil.toString(mEmailEditText);

                // A malformed address shows a toast and puts focus back on the field. No request
                // is sent.
                if (StringUtil.isNotEmail(EMAIL)) {
                    ToastSingleton.show(R.string.error_email_valid);
                    mEmailEditText.requestFocus();

                } else {
                    request(EMAIL);
                }
            }
        });
    }

    @Override
    protected void onActivity() {
        // The keyboard is shown on entry, and the window pans rather than resizes, so the field
        // stays visible.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    // METHOD //

    private void request(final String EMAIL) {

        // The address goes out as a single parameter named "email".
        RequestExecutor.executeJSON(
                URLFactory.create(URLFactory.URL.USER_PASSWORD_FIND),
                "email", EMAIL,
                new ResponseAdapter<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        final PopUpDialog dialog = new PopUpDialog(getActivity());
                        dialog.setTitle(R.string.app_name);
                        dialog.setMessage(R.string.msg_reset_password);
                        dialog.setPositiveButtonOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // The screen closes only after the user acknowledges the message,
                                // not as soon as the response arrives.
                                finish();
                            }
                        });
                        dialog.show();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and server failures alike get this same pop-up. No button
                        // listener is set, so the activity stays open for another attempt.
                        final PopUpDialog dialog = new PopUpDialog(getActivity());
                        dialog.setTitle(R.string.app_name);
                        // The message is the not-found text, a line break, and then the typed
                        // address, so the user can see which address failed.
                        dialog.setMessage(String.format("%s  \n %s",
                                getString(R.string.error_no_such_email), EMAIL));
                        dialog.show();
                    }
                });
    }
}
