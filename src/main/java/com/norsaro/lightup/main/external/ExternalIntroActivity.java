/*
 * Routes an incoming link to the right screen, but only after a version check succeeds. onCreate
 * starts that check, and a valid version leads to inspecting the launching intent's data Uri. A
 * Uri matching DEFAULT_URI's scheme and host, with a "story" or "user" path and a numeric id, is
 * handled only when an account can sign an Authorization header. It then triggers a JSON fetch,
 * and the result is bundled with the original Uri for the content or journey screen. A
 * "/reset-password" path hands its query parameters to the password screen, while every other
 * case, and any failed fetch, restarts the main screen and finishes this activity.
 */
package com.norsaro.lightup.main.external;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppActivity;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.main.menu.setting.SettingPopupMenu;
import com.norsaro.lightup.main.sign.authenticator.AccountAuthenticatorHelper;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.Version;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.Header;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.Logger;
import com.norsaro.lightup.util.SecurityUtil;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.primitives.Ints;
import com.google.gson.Gson;

import java.security.SignatureException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ExternalIntroActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_intro);
        // Nothing is routed until one of the callbacks below fires, so the layout stays on screen
        // while the check runs.
        requestVersionCheck(createCallbacks());
    }

    private VersionCheckCallbacks createCallbacks() {
        return new VersionCheckCallbacks() {
            @Override
            public void onVersionValid(Version version, Version minVersion) {
                // Despite its name, this holds the launching intent's data Uri, which is null when
                // the activity was started without one.
                Uri intent = getIntent().getData();
                if (intent != null) {
                    if (isDefaultUri(intent)) {
                        String scheme = intent.getScheme();
                        String host = intent.getHost();
                        List<String> params = intent.getPathSegments();
                        // isDefaultUri has already required at least two segments with a numeric
                        // second one, so both get(0) and get(1) below are in range.
                        String actionType = params.get(0);
                        // userLogIn must run before either request, because it stores the signed
                        // Authorization header those requests send; without an account the code
                        // falls through to startMain.
                        if (userLogIn()) {
                            if (TextUtils.equals(actionType, "story")) {
                                // Ints.tryParse in isDefaultUri already accepted this segment as
                                // an int, so parseInt here does not throw.
                                int id = Integer.parseInt(params.get(1));
                                requestStory(id, intent);
                                return;
                            } else if (TextUtils.equals(actionType, "user")) {
                                int id = Integer.parseInt(params.get(1));
                                requestUserJourney(id, intent);
                                return;
                            }
                        }
                    } else {
                        String path = intent.getPath();
                        // The match is against the whole path, ignoring case, so "/Reset-Password"
                        // matches but "/reset-password/" does not.
                        if (!Strings.isNullOrEmpty(path) &&
                                "/reset-password".equalsIgnoreCase(path)) {
                            startResetPassword(queryToMap(intent));
                            finish();
                            return;
                        }
                    }
                }
                // Reached when there is no data Uri, the user cannot be signed in, or the path
                // matches neither kind of link.
                startMain();
                finish();
            }

            @Override
            public void onVersionInvalid(Version version, Version minVersion) {
                // The activity is not finished here, so the dialog stays over the intro layout.
                showDialogInvalidVersion();
            }

        };
    }

    /**
     * Returns true only for a Uri whose scheme and host equal DEFAULT_URI's and whose first
     * segment is "user" or "story" followed by an int segment. For example, "/story/42" gives
     * segments ["story", "42"], so actionType becomes "story" and the result is true; "/story/abc"
     * leaves actionType empty, so the result is false.
     */
    private boolean isDefaultUri(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String actionType = "";
        List<String> paths = uri.getPathSegments();
        if (paths.size() > 1 && Ints.tryParse(paths.get(1)) != null) { // a story or user link needs a number as its id
            actionType = paths.get(0);
        }
        if (TextUtils.equals(scheme, DEFAULT_URI.getScheme()) &&
                TextUtils.equals(host, DEFAULT_URI.getHost()) &&
                (TextUtils.equals(actionType, "user") || TextUtils.equals(actionType, "story"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Signs the stored auth token with the account's secret key and stores the result as a shared
     * request header. Returns false when there is no account or signing throws, and true only
     * after the header is set.
     */
    private boolean userLogIn() {
        AccountAuthenticatorHelper helper = AccountAuthenticatorHelper.createInstance(this);
        if (helper.isAccount()) {
            String authorization = null;
            try {
                authorization = SecurityUtil.generateAuthorization(helper.getAuthToken(), helper.getSecretKey());
                Header.put("Authorization", authorization);
            } catch (SignatureException e) {
                Logger.e(e.toString());
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches one story by id; on success it opens the content screen with NEW_TASK and CLEAR_TOP,
     * passing the story and the original Uri as "external_intent". Any error falls back to the
     * main screen, and both paths finish this activity.
     */
    public void requestStory(long id, final Uri exIntent) {
        Map<String, String> parameters = Maps.newHashMap();
        parameters.put("story_id", String.valueOf(id));
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.MOBILE_STORY, parameters), new ResponseAdapter<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Bundle args = makeStoryToBundle(response);
                args.putParcelable("external_intent", exIntent);
                startActivity(AppIntentFactory.get(
                        AppIntentFactory.Keys.CONTENT,
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                        args));
                finish();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                startMain();
                finish();
            }
        });
    }

    /**
     * Mirrors requestStory for a user: on success it opens the journey screen with the parsed
     * user, and on any error it restarts the main screen.
     */
    public void requestUserJourney(long id, final Uri exIntent) {
        Map<String, String> parameters = Maps.newHashMap();
        parameters.put("user_id", String.valueOf(id));
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.MOBILE_USER_JOURNEY, parameters), new ResponseAdapter<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Bundle args = makeUserToBundle(response);
                args.putParcelable("external_intent", exIntent);
                startActivity(AppIntentFactory.get(
                        AppIntentFactory.Keys.JOURNEY,
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                        args));
                finish();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                startMain();
                finish();
            }
        });
    }

    /**
     * Expects a response shaped {"data": {"story": {...}}}; the inner object is re-serialized to a
     * string so Gson can map it onto Story.
     */
    private Bundle makeStoryToBundle(JSONObject response) {
        String DATA = response.optJSONObject("data").optJSONObject("story").toString();
        Story story = new Gson().fromJson(DATA, Story.class);

        Bundle args = new Bundle();
        args.putInt("story_id", story.getId());
        args.putParcelable("story", story);
        return args;
    }

    /**
     * Same shape as makeStoryToBundle but reads data.user; the id is stored as a long here, while
     * the story id is stored as an int.
     */
    private Bundle makeUserToBundle(JSONObject response) {
        String DATA = response.optJSONObject("data").optJSONObject("user").toString();
        User user = new Gson().fromJson(DATA, User.class);

        Bundle args = new Bundle();
        args.putLong("user_id", user.getId());
        args.putParcelable("user", user);
        return args;
    }

    private void startMain() {
        startActivity(AppIntentFactory.restart());
    }

    /**
     * Copies every query parameter of the reset link and adds "setting", which
     * ExternalPasswordActivity reads to choose its title.
     */
    private void startResetPassword(Bundle args) {
        Bundle extras = new Bundle();
        extras.putAll(args);
        // Stores the enum constant's name, so the reading side must turn it back with
        // SettingPopupMenu.fromValue.
        extras.putString("setting", SettingPopupMenu.CHANGE_PASSWORD.name());
        startActivity(AppIntentFactory.get(AppIntentFactory.Keys.EXTERNAL_PASSWORD, extras));
    }

    /* Uri to Bundle
     -------------------------------------------------------------------------------------------*/

    private Bundle queryToMap(Uri uri) {
        // Each distinct name maps to its decoded value; Uri.getQueryParameter returns the first
        // value when a name repeats, so later duplicates are dropped.
        Bundle params = new Bundle();
        for (String name : getQueryParameterNames(uri)) {
            params.putString(name, uri.getQueryParameter(name));
        }
        return params;
    }

    /**
     * Collects distinct decoded parameter names in order of first appearance by scanning the
     * encoded query for '&' and '='. For example, "token=ab&email=x%40y&flag" gives "token" (end
     * 8, '=' at 5), then "email" (end 20, '=' at 14), then "flag", which has no '=' so the name
     * runs to the end; start becomes 26, which is at least the length of 25, so the loop ends.
     */
    private Set<String> getQueryParameterNames(Uri uri) {
        String query = uri.getEncodedQuery();
        if (query == null) {
            // With no query at all, queryToMap ends up with an empty Bundle.
            return Collections.emptySet();
        }
        Set<String> names = new LinkedHashSet<String>();
        int start = 0;
        do {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;
            int separator = query.indexOf('=', start);
            //noinspection ConstantConditions
            if (separator > end || separator == -1) {
                separator = end;
            }
            String name = query.substring(start, separator);
            names.add(Uri.decode(name));
            // Move start to the next parameter.
            start = end + 1;
        } while (start < query.length());
        // The returned set cannot be modified by the caller.
        return Collections.unmodifiableSet(names);
    }

}
