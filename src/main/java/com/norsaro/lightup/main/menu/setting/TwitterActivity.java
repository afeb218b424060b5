/*
 * Runs a Twitter sign-in for the settings screen and returns to the main screen with the outcome.
 * onCreate starts the login through TwitterUtil when the launching intent carries a callback URL.
 * The redirect back arrives through onNewIntent, which passes the OAuth token and verifier to
 * TwitterUtil for registration. Either outcome starts the MAIN intent with a twitter_register flag
 * and finishes this activity.
 */
package com.norsaro.lightup.main.menu.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norsaro.lightup.app.AppConstant;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.util.TwitterUtil;

public class TwitterActivity extends Activity implements AppConstant {
    private String mUrl;
    private TwitterUtil.TwitterCallback mCallback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this extra, no login is started.
        mUrl = getIntent().getStringExtra("twitter_callback_url");
        if (mUrl != null) {
            TwitterUtil.performTwitterLogIn(this, getCallback(mUrl));
        }
    }

    private void finishActivityWithResult(boolean isSuccess) {
        Bundle extras = new Bundle();
        extras.putBoolean("twitter_register", isSuccess);
        // The outcome goes to the main screen as an extra on a new intent, not through setResult.
        startActivity(AppIntentFactory.get(AppIntentFactory.Keys.MAIN, extras));
        finish();
    }

    private TwitterUtil.TwitterCallback getCallback(final String url) {
        // Built once and reused, so the login and the later registration share the same callback
        // and the URL captured on first use.
        if (mCallback == null) {
            mCallback = new TwitterUtil.TwitterCallback() {
                @Override
                public String getCallbackUrl() {
                    return url;
                }

                @Override
                public void onCallSuccess() {
                    finishActivityWithResult(true);
                }

                @Override
                public void onCallFail() {
                    finishActivityWithResult(false);
                }
            };
        }
        return mCallback;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        // Only redirects with this prefix are handled. A missing query parameter comes back as
        // null and is passed on as null.
        if (uri != null && uri.toString().startsWith("lightup://twitter/setting")) {
            String oauthToken = uri.getQueryParameter("oauth_token");
            String oauthVerifier = uri.getQueryParameter("oauth_verifier");
            TwitterUtil.requestTwitterRegister(oauthToken, oauthVerifier, this, getCallback(mUrl));
        }
    }
}
