/*
 * Holds the string keys, preference file names, request and result codes and page size shared
 * across the app. AppFragment implements this interface, so every fragment built on it can use
 * these names without qualifying them.
 */
package com.norsaro.lightup.app;

import android.net.Uri;

public interface AppConstant {
    String DEVICE_TYPE = "android";

    String KEY_TWITTER_CALLBACK_URL = "twitter_callback_url";
    String KEY_TWITTER_REGISTER = "twitter_register";
    String KEY_FACEBOOK_SIGNUP = "facebook_signup";
    String KEY_PICTURE_URL = "picture_url";

    String KEY_EMAIL = "email";
    String KEY_TITLE = "title";

    String KEY_SERVER_MAINTENANCE_MESSAGE = "server_maintenance_message";
    String KEY_POSITION = "position";
    String KEY_EXTERNAL_INTENT = "external_intent";

    String KEY_TOKEN = "token";

    String KEY_USER_ID = "user_id";
    String KEY_COMMENT_ID = "comment_id";
    String KEY_STORY_ID = "story_id";
    String KEY_MISSION_ID = "mission_id";
    String KEY_NOTIFICATION_ID = "notification_id";

    String KEY_USER_IMAGE = "user_image";

    String KEY_USER_KEYWORDS = "user_keywords";

    String KEY_USER = "user";
    String KEY_MISSION = "mission";
    String KEY_STORY = "story";
    String KEY_COMMENT = "comment";
    String KEY_LOGO = "logo";

    String KEY_IS_SINGLE = "single";

    String KEY_DATA = "data";

    String KEY_HASH_TAG = "hashtag";

    String KEY_ME = "me";
    String KEY_DONATION = "donation";
    String KEY_LIGHTS_AVAILABLE = "lights_available";

    String TAG_DEFAULT_FRAGMENT = "fragment";

    /**
     * Both URIs are parsed once, when the interface is initialized. The first uses the market
     * scheme to point at the app's store listing; the second uses the app's own lightup scheme.
     */
    Uri MARKET_URI = Uri.parse("market://details?id=com.norsaro.lightup");
    Uri DEFAULT_URI = Uri.parse("lightup://light-up.co");

    String KEY_READING_LANGUAGES = "reading_languages";
    String KEY_WRITING_LANGUAGE = "writing_language";

    String KEY_ALLIANCE_TAB = "alliance";
    String KEY_NOTIFICATION_CATEGORY = "notification_category";

    String KEY_BASE_LOCATION = "base_location";
    String KEY_LIST_POSITION = "list_position";

    /**
     * This is the page size AppEndlessFragment checks. A loaded page with fewer than 15 items
     * turns the loading footer and scroll listener off, and a page of 15 or more keeps them on.
     */
    int MAX_LOAD_AT_ONCE = 15;

    int REQUEST_SEARCH = 40000;

    int REQUEST_SIGN_IN = 30100;
    int REQUEST_SIGN_UP = 30200;

    /**
     * REQUEST_CONTENT_VIEW and RESULT_CONTENT_VIEW are both 50000, and the broadcast pair are both
     * 20000, so a request code and a result code with these values compare equal.
     */
    int REQUEST_CONTENT_VIEW = 50000;
    int REQUEST_BROADCAST = 20000;

    int REQUEST_CONTACT = 51111;

    int RESULT_CONTENT_VIEW = 50000;
    int RESULT_BROADCAST = 20000;

    String URI_PARAM_STORY = "story";
    String URI_PARAM_USER = "user";
    String URI_PARAM_HASHTAG = "hash_tag";

    /**
     * These are SharedPreferences file names, meant to be combined with the SP_KEY_ keys below in
     * AppFragment's tab preference methods.
     */
    String SP_PREF_NAME_TAB = "tabs";
    String SP_PREF_NAME_LANGUAGES = "languages";

    String SP_KEY_TAB_FEED = "tab_feed";
    String SP_KEY_TAB_MISSION = "tab_mission";
    String SP_KEY_TAB_ALLIANCE = "tab_alliance";
    String SP_KEY_TAB_USERADD = "tab_useradd";
    String SP_KEY_TAB_LEADERBOARD = "tab_leaderboard";

    /**
     * These hold the same strings as KEY_READING_LANGUAGES and KEY_WRITING_LANGUAGE, so a
     * preference key and a bundle key with these names carry the same text.
     */
    String SP_KEY_READING_LANGUAGES = "reading_languages";
    String SP_KEY_WRITING_LANGUAGE = "writing_language";
}
