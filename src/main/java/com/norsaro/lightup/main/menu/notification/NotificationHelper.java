/*
 * Turns a notification's mobile URL into a server request for the item it points to, then hands
 * the parsed item to a callback as a Bundle with its Category. createInstance stores the
 * notification and callback on one shared instance and starts the request right away through
 * createBundle. createBundle dispatches on the lowercased path prefix to createUser, createComment
 * or createStory, which pull ids out of the path and call the matching request method. Each
 * response handler builds a Bundle of Gson-parsed models and calls finish, while errors only show
 * a toast. The static getIntent and startActivity map a Category and Bundle to an Intent, and
 * requestMark marks a notification as read.
 */
package com.norsaro.lightup.main.menu.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.norsaro.lightup.app.AppConstant;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.model.Comment;
import com.norsaro.lightup.model.Notification;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.ToastSingleton;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

/**
 * @description notification helper class
 */
public final class NotificationHelper implements AppConstant {

    /**
     * The kind of target a notification resolves to. getIntent stores its ordinal in the intent,
     * so reordering these constants changes the value a receiver reads.
     */
    public static enum Category {
        COMMENT, USER_JOURNEY, USER_STATS, USER_STATS_BADGE, STORY, STORY_COMMENT
    }

    /**
     * Receives the result of a successful request: the notification the helper holds when the
     * response arrives, the item Bundle and its Category.
     */
    public static interface Callback {
        public void onCallback(Notification notification, Bundle bundle, Category category);
    }

    /**
     * One instance shared by all callers, and each createInstance call overwrites its notification
     * and callback.
     */
    private static volatile NotificationHelper sInstance;

    private Notification mNotification;
    private Callback mCallback;


    private NotificationHelper() {
    }

    public static void startActivity(Context context, Bundle bundle, Category category) {
        context.startActivity(getIntent(bundle, category));
    }

    /**
     * Every Category has its own case. The two stats kinds share the STATS key and COMMENT and
     * STORY_COMMENT share the COMMENT key, so within each pair only the notification_category
     * extra differs.
     */
    public static Intent getIntent(Bundle bundle, Category category) {
        Intent intent;
        switch (category) {
            case COMMENT:
                intent = AppIntentFactory.get(AppIntentFactory.Keys.COMMENT, bundle);
                break;
            case USER_JOURNEY:
                intent = AppIntentFactory.get(AppIntentFactory.Keys.JOURNEY, bundle);
                break;
            case USER_STATS:
                intent = AppIntentFactory.get(AppIntentFactory.Keys.STATS, bundle);
                break;
            case USER_STATS_BADGE:
                intent = AppIntentFactory.get(AppIntentFactory.Keys.STATS, bundle);
                break;
            case STORY:
                intent = AppIntentFactory.get(AppIntentFactory.Keys.CONTENT, bundle);
                break;
            case STORY_COMMENT:
                intent = AppIntentFactory.get(AppIntentFactory.Keys.COMMENT, bundle);
                break;
            default:
                intent = new Intent(Intent.ACTION_VIEW, DEFAULT_URI);
                break;
        }
        // The ordinal is stored as an int, e.g. USER_STATS_BADGE becomes 3, so the receiver can
        // tell which kind opened it.
        intent.putExtra("notification_category", category.ordinal());
        return intent;
    }

    /**
     * The existing instance is reused if there is one. createBundle issues the request before the
     * new callback is stored. When a response arrives, finish reads mCallback and mNotification,
     * so it uses whatever the latest createInstance call stored.
     */
    public static NotificationHelper createInstance(Notification notification, Callback callback) {
        if (sInstance == null) {
            sInstance = new NotificationHelper();
        }
        sInstance.setNotification(notification);
        sInstance.createBundle(notification);
        sInstance.mCallback = callback;
        return sInstance;
    }

    public static NotificationHelper getInstance() {
        // Throws NullPointerException with this message until createInstance has run at least
        // once.
        Preconditions.checkNotNull(sInstance, "call method createInstance()");
        return sInstance;
    }

    public void setNotification(Notification notification) {
        mNotification = notification;
    }

    /**
     * create bundle
     *
     * @param notification Notification
     */
    private void createBundle(Notification notification) {
        // Only the URL's path is used. Lowercasing makes the prefix and pattern checks
        // case-insensitive, so /User/42/Journey is treated as /user/42/journey. A path with none
        // of the three prefixes starts no request, so no callback follows.
        Uri uri = Uri.parse(notification.getMobileUrl());
        final String PATH = uri.getPath().toLowerCase();

        if (!Strings.isNullOrEmpty(PATH)) {
            if (PATH.startsWith("/user/")) {
                createUser(PATH);
            } else if (PATH.startsWith("/comment/")) {
                createComment(PATH);
            } else if (PATH.startsWith("/story/")) {
                createStory(PATH);
            }
        } else {
            Preconditions.checkArgument(Strings.isNullOrEmpty(PATH), "uri path is null or empty");
        }
    }


    /**
     * user data
     *
     * @param path String
     */

    private void createUser(String path) {
        // Each pattern holds exactly one number, so removing every non-digit leaves the user id,
        // e.g. /user/42/stats/badge gives 42. A user path that matches none of the three patterns
        // is ignored.
        if (path.matches("/user/[0-9]+/journey")) { // user journey
            final String ID = path.replaceAll("\\D", "");
            requestUserJourney(Long.parseLong(ID), Category.USER_JOURNEY);
        } else if (path.matches("/user/[0-9]+/stats/badge")) { // user stats badge
            final String ID = path.replaceAll("\\D", "");
            requestUserBadge(Long.parseLong(ID), Category.USER_STATS_BADGE);
        } else if (path.matches("/user/[0-9]+/stats/stats")) { // user stats
            final String ID = path.replaceAll("\\D", "");
            requestUserStats(Long.parseLong(ID), Category.USER_STATS);
        }
    }

    /**
     * comment data
     *
     * @param path String
     */

    private void createComment(String path) {
        // All digits in the path are kept and joined, e.g. /comment/17 gives 17. A path with no
        // digits makes parseLong throw NumberFormatException.
        final String ID = path.replaceAll("\\D", "");
        requestComment(Long.parseLong(ID), Category.COMMENT);
    }

    /**
     * story data
     *
     * @param path String
     */

    private void createStory(String path) {
        // For /story/12/comment/34, findFromKey yields 12 for the story key and 34 for the comment
        // key.
        if (path.matches("/story/[0-9]+/comment/[0-9]+")) { // story comment
            final long STORY_ID = findFromKey(path, "story");
            final long COMMENT_ID = findFromKey(path, "comment");
            requestStoryComment(STORY_ID, COMMENT_ID, Category.STORY_COMMENT);
        } else { // story
            // Any other story path is read as one number made of all its digits, e.g. /story/12
            // gives 12.
            final String ID = path.replaceAll("\\D", "");
            requestStory(Long.parseLong(ID), Category.STORY);
        }
    }


    /**
     * find value from key
     *
     * @param data String
     * @param key  key
     * @return value, or -1 if it can't be parsed
     */

    private long findFromKey(String data, String key) {
        // START is the index just past the first occurrence of key and the slash after it, and END
        // is the last slash. In /story/12/comment/34, for story START is 7 and END is 17, so
        // "12/comment" is stripped to 12. For comment START is 18, past END, so the rest of the
        // string, "34", is parsed.
        final int START = data.indexOf(key) + key.length() + 1;
        final int END = data.lastIndexOf('/');
        // -1 is returned when the text between the bounds does not parse as a number.
        long value = -1;
        try {
            if (START > END) {
                value = Long.parseLong(data.substring(START));
            } else {
                value = Long.parseLong(data.substring(START, END).replaceAll("\\D", ""));
            }
        } catch (NumberFormatException ignored) {
        }
        return value;
    }

    /**
     * create comment
     *
     * @param jsonObject json object
     * @return bundle
     */
    private Bundle makeCommentToBundle(JSONObject jsonObject) {
        // Each make helper parses one named child of the data object with Gson, then stores both
        // its id and the Parcelable model under fixed keys, here comment_id and comment.
        String json = jsonObject.optJSONObject("comment").toString();
        Comment comment = new Gson().fromJson(json, Comment.class);
        Bundle bundle = new Bundle();
        bundle.putLong("comment_id", comment.getId());
        bundle.putParcelable("comment", comment);
        return bundle;
    }

    /**
     * create story
     *
     * @param jsonObject json object
     * @return bundle
     */
    private Bundle makeStoryToBundle(JSONObject jsonObject) {
        String json = jsonObject.optJSONObject("story").toString();
        Story story = new Gson().fromJson(json, Story.class);
        Bundle bundle = new Bundle();
        bundle.putLong("story_id", story.getId());
        bundle.putParcelable("story", story);
        return bundle;
    }

    /**
     * create user
     *
     * @param jsonObject json object
     * @return bundle
     */
    private Bundle makeUserToBundle(JSONObject jsonObject) {
        String json = jsonObject.optJSONObject("user").toString();
        User user = new Gson().fromJson(json, User.class);
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", user.getId());
        bundle.putParcelable("user", user);
        return bundle;
    }

    /**
     * A successful response with no callback registered is dropped without any effect.
     */
    private void finish(Bundle bundle, Category category) {
        if (mCallback != null) {
            mCallback.onCallback(mNotification, bundle, category);
        }
    }

    public void requestComment(long id, final Category category) {
        // The comment response's data object is expected to hold both a comment and its story, and
        // both go into one Bundle.
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.MOBILE_COMMENT, "comment_id", id), new ResponseAdapter<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Bundle bundle = new Bundle();
                bundle.putAll(makeCommentToBundle(response.optJSONObject("data")));
                bundle.putAll(makeStoryToBundle(response.optJSONObject("data")));
                finish(bundle, category);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only a toast is shown and the callback is not called. The same holds
                // for every request below.
                ToastSingleton.show("Not Found");
            }
        });
    }

    public void requestStoryComment(long storyId, long commentId, final Category category) {
        Map<String, String> map = Maps.newHashMap();
        map.put("story_id", String.valueOf(storyId));
        map.put("comment_id", String.valueOf(commentId));
        // Both ids go into a map for the URL, whereas requestComment passes a single key and
        // value.
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.MOBILE_STORY_COMMENT, map), new ResponseAdapter<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Bundle bundle = new Bundle();
                bundle.putAll(makeCommentToBundle(response.optJSONObject("data")));
                bundle.putAll(makeStoryToBundle(response.optJSONObject("data")));
                finish(bundle, category);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastSingleton.show("Not Found");
            }
        });
    }

    /**
     * The badge, stats and journey requests differ only in their URL, and each reads a user object
     * from data.
     */
    public void requestUserBadge(long userId, final Category category) {
        Map<String, String> map = Maps.newHashMap();
        map.put("user_id", String.valueOf(userId));
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.MOBILE_USER_STATS_BADGE, map), new ResponseAdapter<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                finish(makeUserToBundle(response.optJSONObject("data")), category);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastSingleton.show("Not Found");
            }
        });
    }

    public void requestUserStats(long userId, final Category category) {
        Map<String, String> map = Maps.newHashMap();
        map.put("user_id", String.valueOf(userId));
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.MOBILE_USER_STATS_STATS, map), new ResponseAdapter<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                finish(makeUserToBundle(response.optJSONObject("data")), category);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastSingleton.show("Not Found");
            }
        });
    }

    public void requestUserJourney(long userId, final Category category) {
        Map<String, String> map = Maps.newHashMap();
        map.put("user_id", String.valueOf(userId));
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.MOBILE_USER_JOURNEY, map), new ResponseAdapter<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                finish(makeUserToBundle(response.optJSONObject("data")), category);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastSingleton.show("Not Found");
            }
        });
    }

    public void requestStory(long storyId, final Category category) {
        Map<String, String> map = Maps.newHashMap();
        map.put("story_id", String.valueOf(storyId));
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.MOBILE_STORY, map), new ResponseAdapter<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                finish(makeStoryToBundle(response.optJSONObject("data")), category);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastSingleton.show("Not Found");
            }
        });
    }

    /**
     * 알림 읽음 처리
     *
     * @param id notification id
     */

    public static void requestMark(long id) {
        // No listener is passed, so the result of marking is not observed here.
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.NOTIFICATION_MARK, "notification_id", id));
    }

}
