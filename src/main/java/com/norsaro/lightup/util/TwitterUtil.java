/*
 * performTwitterLogIn and requestTwitterRegister must run in that order: the first stores the
 * configured client and request token in static fields once a token arrives, and the second reads
 * them, checks the returned token against them and exchanges the verifier. Network steps of the
 * exchange run in AsyncTasks and report through TwitterCallback from onPostExecute. The link,
 * unlink, check and share calls go through RequestExecutor to endpoints built by URLFactory. All
 * OAuth addresses share the same server base URL.
 */
package com.norsaro.lightup.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.norsaro.lightup.R;
import com.norsaro.lightup.model.form.TwitterRegisterForm;
import com.norsaro.lightup.net.HTTP_ErrorCode;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter link of the user's account. The client does the OAuth 1.0a steps (request token,
 * authorization in the browser, callback, access token) and hands the access token to the
 * app server; tweets are posted by the server.
 */
public final class TwitterUtil {

    private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    /**
     * Shared between the two OAuth steps; written only after a request token arrives and cleared
     * by reset.
     */
    private static Twitter sTwitter;
    private static RequestToken sRequestToken;

    private TwitterUtil() {
    }

    /**
     * OAuth step 1: gets a request token, then opens the authorization page in the browser,
     * which comes back to {@link TwitterCallback#getCallbackUrl()}.
     */
    public static void performTwitterLogIn(final Activity activity, final TwitterCallback callback) {
        // A new client is built for each log in, so one attempt's configuration is not carried
        // into the next.
        final Twitter twitter = newTwitter();
        final String callbackUrl = callback.getCallbackUrl();

        // The token request is network I/O and runs off the main thread; its result is handled in
        // onPostExecute.
        new AsyncTask<Void, Void, RequestToken>() {
            @Override
            protected RequestToken doInBackground(Void... params) {
                try {
                    return twitter.getOAuthRequestToken(callbackUrl);
                } catch (TwitterException e) {
                    Logger.e(e.toString(), e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(RequestToken requestToken) {
                // A failure was already logged in doInBackground; here it only reaches the
                // callback.
                if (requestToken == null) {
                    callback.onCallFail();
                    return;
                }

                // Stored only once a token exists; requestTwitterRegister needs both. The browser
                // address below is built with oauthUrl, the same helper that set the client's
                // authorization URL.
                sTwitter = twitter;
                sRequestToken = requestToken;

                // RequestToken.getAuthorizationURL() would read twitter4j's global configuration
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(oauthUrl("authorize") + "?oauth_token=" + Uri.encode(requestToken.getToken()))));
            }
        }.execute();
    }

    /**
     * OAuth step 2, from the callback: exchanges the request token and the verifier for an access
     * token, then links it to the user's account on the server.
     */
    public static void requestTwitterRegister(final String oauthToken, final String oauthVerifier,
                                              final Activity activity, final TwitterCallback callback) {
        // Copied to locals so the background task keeps this pair even if reset or a new log in
        // replaces the statics meanwhile.
        final Twitter twitter = sTwitter;
        final RequestToken requestToken = sRequestToken;

        // no verifier: the user denied the access
        if (twitter == null || requestToken == null || oauthVerifier == null
                || !requestToken.getToken().equals(oauthToken)) {
            // Also fails when nothing was stored or the returned token differs from the stored
            // one, without any network call.
            callback.onCallFail();
            return;
        }

        new AsyncTask<Void, Void, AccessToken>() {
            @Override
            protected AccessToken doInBackground(Void... params) {
                try {
                    // Network I/O again; any TwitterException becomes null and then a failed
                    // callback.
                    return twitter.getOAuthAccessToken(requestToken, oauthVerifier);
                } catch (TwitterException e) {
                    Logger.e(e.toString(), e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(AccessToken accessToken) {
                if (accessToken == null) {
                    callback.onCallFail();
                    return;
                }

                // The form is turned into request parameters by MapUtil.toMap and sent to the
                // TWITTER_REGISTER endpoint.
                TwitterRegisterForm form = new TwitterRegisterForm();
                form.setAccessToken(accessToken.getToken());
                form.setAccessTokenSecret(accessToken.getTokenSecret());

                RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.TWITTER_REGISTER),
                        MapUtil.toMap(form), new ResponseAdapter<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                callback.onCallSuccess();
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The adapter's default error handling runs before the callback
                                // hears of the failure.
                                super.onErrorResponse(error);
                                callback.onCallFail();
                            }
                        });
            }
        }.execute();
    }

    /**
     * Unlinking needs no OAuth state; the caller's adapter gets the result.
     */
    public static void requestTwitterUnregister(ResponseAdapter<JSONObject> adapter) {
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.TWITTER_UNREGISTER), adapter);
    }

    /**
     * Forgets the tokens of the last log in.
     */
    public static void reset() {
        // After this, a pending callback fails in requestTwitterRegister, since the stored client
        // is null.
        sTwitter = null;
        sRequestToken = null;
    }

    /**
     * Checks that the story about to be broadcast can go to Twitter (the account is linked);
     * the server tweets it.
     */
    public static void broadcastStory(TwitterCallback callback) {
        // A success response means the check passed; an unauthorized error shows the not-connected
        // message.
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.TWITTER_CHECK),
                new TwitterResponse(callback));
    }

    public static void shareStory(int storyId, TwitterCallback callback) {
        // E.g. story 42 gives the base URL followed by /stories/42/share/twitter.
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.STORY_SHARE_TWITTER, "story_id", storyId),
                new TwitterResponse(callback));
    }

    /**
     * twitter4j pointed at the OAuth addresses of the app server.
     */
    private static Twitter newTwitter() {
        // The three OAuth endpoints point at the app server instead of the library's default host.
        ConfigurationBuilder builder = new ConfigurationBuilder()
                .setOAuthConsumerKey(CONSUMER_KEY)
                .setOAuthConsumerSecret(CONSUMER_SECRET)
                .setOAuthRequestTokenURL(oauthUrl("request_token"))
                .setOAuthAuthorizationURL(oauthUrl("authorize"))
                .setOAuthAccessTokenURL(oauthUrl("access_token"));

        return new TwitterFactory(builder.build()).getInstance();
    }

    /**
     * E.g. "authorize" gives the base URL followed by /oauth/authorize.
     */
    private static String oauthUrl(String step) {
        return URLFactory.getBaseUrl() + "/oauth/" + step;
    }

    /**
     * Shared handler for the check and share calls, mapping the response onto the callback.
     */
    private static class TwitterResponse extends ResponseAdapter<JSONObject> {
        private final TwitterCallback mCallback;

        private TwitterResponse(TwitterCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onResponse(JSONObject response) {
            mCallback.onCallSuccess();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // An unauthorized response is read as the account not being linked; errors without a
            // network response go to the default handling.
            final boolean isNotConnected = error != null && error.networkResponse != null &&
                    HTTP_ErrorCode.isUnauthorized(error);

            if (isNotConnected) {
                ToastSingleton.show(R.string.error_twitter_not_connected);
            } else {
                super.onErrorResponse(error);
            }

            // Runs after either branch, so the callback always learns of the failure.
            mCallback.onCallFail();
        }
    }

    public interface TwitterCallback {
        String getCallbackUrl();

        void onCallSuccess();

        void onCallFail();
    }
}
