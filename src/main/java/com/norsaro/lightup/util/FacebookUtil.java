/*
 * Links the app's Facebook features to the server and to the Facebook SDK session. The public
 * request methods first ask the server, with a JSON request, whether the account is linked. On
 * success they go on to get a publish or friends permission from the SDK session, or they send a
 * story share. On failure they show a toast or fall back to ResponseAdapter's own error handling,
 * then end the callback. A FacebookCallback receives both the SDK permission outcome and ordinary
 * server responses, so FacebookPublishCallback can turn a granted session into a register request
 * that reports back to itself.
 */
package com.norsaro.lightup.util;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.norsaro.lightup.R;
import com.norsaro.lightup.model.FacebookCheckPermission;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.model.form.FacebookRegisterForm;
import com.norsaro.lightup.net.HTTP_ErrorCode;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.common.base.Strings;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;

public class FacebookUtil {
    /**
     * Permission is asked for only after the server confirms the link. On error the callback gets
     * onErrorResponse(null) and then onEndResponse, so callers learn of the failure but not the
     * VolleyError itself.
     */
    public static void requestFacebookPost(final Activity activity, final FacebookCallback callback) {
        checkFacebookConnected(new ResponseAdapter<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestPublishPermission(activity, callback);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Not connected means a response came back and HTTP_ErrorCode classes it as
                // unauthorized; an error with no networkResponse goes to the inherited handler
                // instead.
                final boolean isNotConnected = error != null && error.networkResponse != null &&
                        HTTP_ErrorCode.isUnauthorized(error);

                if (isNotConnected) {
                    ToastSingleton.show(R.string.error_facebook_not_connected);
                } else {
                    super.onErrorResponse(error);
                }

                callback.onErrorResponse(null);
                callback.onEndResponse();
            }
        });
    }

    /**
     * Same flow as requestFacebookPost, but it ends in the user_friends permission instead of
     * publish_actions.
     */
    public static void requestFacebookFriends(final Activity activity, final FacebookCallback callback) {
        checkFacebookConnected(new ResponseAdapter<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestFriendsPermission(activity, callback);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                final boolean isNotConnected = error != null && error.networkResponse != null &&
                        HTTP_ErrorCode.isUnauthorized(error);

                if (isNotConnected) {
                    ToastSingleton.show(R.string.error_facebook_not_connected);
                } else {
                    super.onErrorResponse(error);
                }

                callback.onErrorResponse(null);
                callback.onEndResponse();
            }
        });
    }

    /**
     * Shares only after the connection check; the FacebookCallback itself becomes the adapter for
     * the share response.
     */
    public static void requestFacebookShare(final String token, final Story story,
                                            final FacebookCallback callback) {
        checkFacebookConnected(new ResponseAdapter<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestFacebookShare(token, story.getId(), callback);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                final boolean isNotConnected = error != null && error.networkResponse != null &&
                        HTTP_ErrorCode.isUnauthorized(error);

                if (isNotConnected) {
                    ToastSingleton.show(R.string.error_facebook_not_connected);
                } else {
                    super.onErrorResponse(error);
                }

                callback.onErrorResponse(null);
                callback.onEndResponse();
            }
        });
    }

    /**
     * Shares one story, with the token and the story id filled into the STORY_SHARE_FACEBOOK URL.
     */
    public static void requestFacebookShare(String token, int storyId, ResponseAdapter<JSONObject> adapter) {
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.STORY_SHARE_FACEBOOK,
                token, storyId), adapter);
    }

    /**
     * Callers treat a success response as linked and an unauthorized error as not linked.
     */
    public static void checkFacebookConnected(ResponseAdapter<JSONObject> adapter) {
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.FACEBOOK_CHECK_PERMISSION), adapter);
    }

    /**
     * The outcome arrives later through the session callback, not as a return value. The callback
     * is registered before refreshPermissions so that it sees the token update that follows.
     */
    public static void requestPublishPermission(final Activity activity,
                                                final FacebookCallback callback) {
        // Reuses a cached session when there is one; otherwise it opens one and allows the login
        // UI.
        Session session = Session.openActiveSessionFromCache(activity);
        if (session == null) {
            session = Session.openActiveSession(activity, true, null);
        }
        if (session.isOpened()) {
            session.addCallback(new Session.StatusCallback() {
                // requestedOnce belongs to this callback instance. It separates the first token
                // update, from refreshPermissions, from the one that follows the permission
                // dialog.
                boolean requestedOnce = false;

                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    // Other states are ignored, so the callback stays registered until a token
                    // update arrives.
                    final boolean isChanged = state == SessionState.OPENED_TOKEN_UPDATED;

                    if (isChanged) {
                        // Example: publish_actions is missing, so the first update asks for it and
                        // sets requestedOnce; the next update removes the callback and reports
                        // success if the permission was granted, or the denial message if not.
                        if (requestedOnce) {
                            session.removeCallback(this);
                            if (session.isPermissionGranted("publish_actions")) {
                                callback.onCallSuccess(session);
                            } else {
                                callback.onCallFail(session,
                                        activity.getString(R.string.error_facebook_publish_permission_denied));
                            }
                        } else {
                            // Already granted: stop listening and succeed without showing a
                            // dialog.
                            if (session.isPermissionGranted("publish_actions")) {
                                session.removeCallback(this);
                                callback.onCallSuccess(session);
                            } else {
                                session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity,
                                        "publish_actions"));

                                requestedOnce = true;
                            }
                        }
                    }
                }
            });

            session.refreshPermissions();
        } else {
            // A session that is not open fails at once with the session-closed message, and no
            // callback is added.
            callback.onCallFail(session, activity.getString(R.string.error_facebook_session_closed));
        }
    }

    /**
     * Mirror of requestPublishPermission for user_friends, which is asked for with
     * requestNewReadPermissions and reported with the friends denial message.
     */
    public static void requestFriendsPermission(final Activity activity,
                                                final FacebookCallback callback) {
        Session session = Session.openActiveSessionFromCache(activity);
        if (session == null) {
            session = Session.openActiveSession(activity, true, null);
        }
        if (session.isOpened()) {
            session.addCallback(new Session.StatusCallback() {
                boolean requestedOnce = false;

                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    final boolean isChanged = state == SessionState.OPENED_TOKEN_UPDATED;

                    if (isChanged) {
                        if (requestedOnce) {
                            session.removeCallback(this);
                            if (session.isPermissionGranted("user_friends")) {
                                callback.onCallSuccess(session);
                            } else {
                                callback.onCallFail(session,
                                        activity.getString(R.string.error_facebook_friends_permission_denied));
                            }
                        } else {
                            if (session.isPermissionGranted("user_friends")) {
                                session.removeCallback(this);
                                callback.onCallSuccess(session);
                            } else {
                                // user_friends is a read permission
                                session.requestNewReadPermissions(new Session.NewPermissionsRequest(activity,
                                        "user_friends"));

                                requestedOnce = true;
                            }
                        }
                    }
                }
            });

            session.refreshPermissions();
        } else {
            callback.onCallFail(session, activity.getString(R.string.error_facebook_session_closed));
        }
    }

    /**
     * The form is flattened to a map by MapUtil and sent with the FACEBOOK_REGISTER request.
     */
    public static void requestFacebookRegister(final FacebookRegisterForm form,
                                               final ResponseAdapter<JSONObject> adapter) {
        RequestExecutor.executeJSON(
                URLFactory.create(URLFactory.URL.FACEBOOK_REGISTER),
                MapUtil.toMap(form),
                adapter
        );
    }

    public static void requestRequiredFacebook(ResponseAdapter<JSONObject> adapter) {
        RequestExecutor.executeJSON(
                URLFactory.create(URLFactory.URL.FACEBOOK_REQUIRED_PERMISSIONS),
                adapter
        );
    }

    /**
     * Maps response data into a FacebookCheckPermission through ResponseDataManager.
     */
    public static FacebookCheckPermission dataToPermission(JSONObject data) {
        return ResponseDataManager.dataToObject(data, FacebookCheckPermission.class);
    }

    /**
     * Adds the SDK permission outcomes to ResponseAdapter, so one object can follow a flow from
     * the permission check through the server reply.
     */
    public static abstract class FacebookCallback extends ResponseAdapter<JSONObject> {
        protected abstract void onCallSuccess(Session session);

        protected abstract void onCallFail(Session session, String message);
    }

    public static class FacebookPublishCallback extends FacebookCallback {
        /**
         * Registers the granted session's token and expiry with the server.
         */
        @Override
        protected void onCallSuccess(final Session session) {
            final FacebookRegisterForm form = new FacebookRegisterForm();

            form.setAccessToken(session.getAccessToken());
            // getMillis() / 1000 turns the expiry into whole epoch seconds, dropping the rest:
            // 1700000123456 ms gives 1700000123.
            form.setExpireDate(new DateTime(session.getExpirationDate(), DateTimeZone.UTC).getMillis() / 1000);

            // Passing this as the adapter sends the register response to this callback's own
            // ResponseAdapter methods.
            requestFacebookRegister(form, this);
        }

        /**
         * Reports the SDK failure through the normal error path, so callers handle it like a
         * failed request, then ends the flow.
         */
        @Override
        protected void onCallFail(Session session, String message) {
            onErrorResponse(new VolleyError(message));
            onEndResponse();
        }

        private boolean isCorrectUser(final Session session) {
            Request.newMeRequest(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser graphUser, Response response) {
                    if (session == Session.getActiveSession()) {
                        if (graphUser != null) {

                        }
                    }
                }
            });
            return false;
        }
    }

    public static class FacebookReadCallback extends FacebookCallback {

        @Override
        protected void onCallSuccess(Session session) {

        }

        @Override
        protected void onCallFail(Session session, String message) {
            // Only non-empty messages are shown; nothing else is reported.
            if (!Strings.isNullOrEmpty(message)) {
                ToastSingleton.show(message);
            }
        }
    }
}
