/*
 * Entry screen that sends the user to sign-in or sign-up and routes whatever result comes back.
 * Both screens are opened for a result. RESULT_OK from either one opens the main screen and closes
 * this one. Result code 1 from sign-in, which the sign-in screen's Facebook error dialog sets,
 * opens sign-up with a facebook_signup flag. A cancel leaves the user here.
 */
package com.norsaro.lightup.main.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.app.AppIntentFactory;

/**
 * Activity : Sign Activity
 * leads to sign in (#{@link com.norsaro.lightup.main.sign.SignInActivity}) or sign up.
 */
public class SignActivity extends AppActivity {

    // LIFE CYCLE //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.activity_sign);

        // Log in to Email
        findViewById(R.id.signInLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_CLEAR_TOP is applied only to the sign-in intent, not to sign-up.
                startActivityForResult(AppIntentFactory.get(AppIntentFactory.Keys.SIGN_IN, Intent.FLAG_ACTIVITY_CLEAR_TOP), REQUEST_SIGN_IN);
            }
        });

        // Please join
        findViewById(R.id.signUpLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(AppIntentFactory.get(AppIntentFactory.Keys.SIGN_UP), REQUEST_SIGN_UP);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes other than these two are ignored.
        switch (requestCode) {

            // Log in to Email
            case REQUEST_SIGN_IN:
                resultSignIn(resultCode);
                break;

            // Please join
            case REQUEST_SIGN_UP:
                resultSignUp(resultCode);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        onBackExit();
    }

    // METHOD //

    private void resultSignIn(int resultCode) {

        // Result codes other than 1, OK and CANCELED fall through with no action.
        switch (resultCode) {

            // Sign up using Facebook
            case 1:
                Bundle B = new Bundle();
                // The flag travels in the intent extras so sign-up can tell it came from a failed
                // Facebook login.
                B.putBoolean("facebook_signup", true);
                startActivityForResult(AppIntentFactory.get(AppIntentFactory.Keys.SIGN_UP, B), REQUEST_SIGN_UP);
                break;

            case Activity.RESULT_OK:
                // Move into the home
                startActivity(AppIntentFactory.get(AppIntentFactory.Keys.MAIN));
                // finish removes this screen from the back stack, so pressing back from the main
                // screen does not return here.
                finish();
                break;

            case Activity.RESULT_CANCELED:
                break;
        }
    }

    private void resultSignUp(int resultCode) {

        switch (resultCode) {

            // Sign-up handles only OK and CANCELED. Code 1 has no meaning on this path.
            case Activity.RESULT_OK:
                // Move into the home
                startActivity(AppIntentFactory.get(AppIntentFactory.Keys.MAIN));
                finish();
                break;

            case Activity.RESULT_CANCELED:
                break;
        }
    }
}
