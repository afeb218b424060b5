/*
 * Builds request URLs for the server API from an enum of endpoints, each pairing an HTTP method
 * with a path template. The create overloads hand the method and the finished address to
 * HttpInfo.of and return it as the HTTP interface. An address is the base URL, read from a system
 * property on every call, followed by the path. Overloads that take parameters replace its {name}
 * placeholders with URL-encoded values and append parameters with no matching placeholder as a
 * query string, sorted by key.
 */
package com.norsaro.lightup.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Server addresses. Full URL = base address + {@link URL#getValue()} with its {@code {key}} placeholders
 * filled. The base address is the system property {@value #SERVER_PROPERTY}
 * (default {@value #DEFAULT_SERVER}).
 */
public final class URLFactory {
    /**
     * Changing this system property at run time changes every later URL, since the base is not
     * cached.
     */
    public static final String SERVER_PROPERTY = "lightup.server";
    public static final String DEFAULT_SERVER = "http://localhost:8080/api";

    /**
     * What a caller gets back from create: the endpoint's method and the finished URL.
     */
    public interface HTTP {
        Method getMethod();

        String getUrl();
    }

    /**
     * Paths may hold named placeholders such as {user_id} or positional ones such as {0}; a
     * template that is not filled keeps its braces literally.
     */
    public enum URL {
        // auth, version
        SIGN_IN(Method.POST, "/auth/sign-in"),
        FACEBOOK_DEVICE_LOGIN(Method.POST, "/auth/facebook"),
        SIGN_OUT(Method.POST, "/auth/sign-out"),
        MIN_VERSION(Method.GET, "/versions/android/minimum"),

        // users
        ME(Method.GET, "/me"),
        USER_CREATE(Method.POST, "/users"),
        USER_FACEBOOK_CREATE(Method.POST, "/users/facebook"),
        USER(Method.GET, "/users/{user_id}"),
        USER_DELETE(Method.DELETE, "/users/{user_id}"),
        USER_EMAIL(Method.GET, "/users/{user_id}/email"),
        USER_EMAIL_EXISTS(Method.GET, "/users/exists/email"),
        USER_HERO_EXISTS(Method.GET, "/users/exists/hero"),
        USER_PASSWORD_FIND(Method.POST, "/password-resets"),
        UPDATE_USER_PASSWORD_TOKEN(Method.PUT, "/password-resets/{token}"),
        UPDATE_USER_PASSWORD(Method.PUT, "/users/{user_id}/password"),
        UPDATE_USER_EMAIL(Method.PUT, "/users/{user_id}/email"),
        USER_VERIFY_EMAIL(Method.POST, "/me/email-verification"),
        UPDATE_USER_STATEMENT(Method.PUT, "/users/{user_id}/statement"),
        UPDATE_USER_BIRTHDAY(Method.PUT, "/users/{user_id}/birthday"),
        UPDATE_USER_GENDER(Method.PUT, "/users/{user_id}/gender"),
        UPDATE_USER_BASE_LOCATION(Method.PUT, "/users/{user_id}/base-location"),
        UPDATE_USER_PHOTO(Method.PUT, "/users/{user_id}/photo"),
        USER_LEVEL(Method.GET, "/users/{user_id}/level"),
        STORY_COUNT(Method.GET, "/users/{user_id}/stories/count"),
        USER_STORY(Method.GET, "/users/{user_id}/stories"),
        USER_SEARCH(Method.GET, "/users/search"),
        USER_SUGGESTED(Method.GET, "/users/suggested"),
        USER_FEATURED(Method.GET, "/users/featured"),

        // languages, locations, keywords
        LANGUAGE(Method.GET, "/languages"),
        USER_LANGUAGE_WRITING(Method.GET, "/users/{user_id}/writing-language"),
        UPDATE_USER_WRITING_LANGUAGE(Method.PUT, "/users/{user_id}/writing-language"),
        USER_LANGUAGE_READING(Method.GET, "/users/{user_id}/reading-languages"),
        UPDATE_USER_READING_LANGUAGE(Method.PUT, "/users/{user_id}/reading-languages"),
        BASE_LOCATION(Method.GET, "/base-locations"),
        KEYWORDS(Method.GET, "/keywords"),
        USER_KEYWORD(Method.GET, "/users/{user_id}/keywords"),
        UPDATE_USER_KEYWORD(Method.PUT, "/users/{user_id}/keywords"),

        // alliances, ranks
        SUPPORT_POST(Method.POST, "/supports"),
        SUPPORT_DELETE(Method.DELETE, "/supports/{to_user_id}"),
        USER_SUPPORTER(Method.GET, "/users/{user_id}/supporters"),
        USER_SUPPORTING(Method.GET, "/users/{user_id}/supporting"),
        USER_ALLIANCES_COUNT(Method.GET, "/users/{user_id}/alliances/count"),
        RANK(Method.GET, "/ranks"),
        USER_RANK(Method.GET, "/users/{user_id}/rank"),
        USER_RANK_WEEKLY(Method.GET, "/users/{user_id}/alliances/weekly-ranks"),
        USER_ALLIANCE_RANK(Method.GET, "/users/{user_id}/alliance-rank"),

        // stories
        STORY_LIST(Method.GET, "/stories"),
        STORY_SUPPORT(Method.GET, "/stories/supporting"),
        STORY_POPULAR(Method.GET, "/stories/popular"),
        STORY_SPOTLIGHT(Method.GET, "/stories/spotlight"),
        STORY_HASH_TAG(Method.GET, "/stories/hashtag"),
        MISSION_STORY_LIST(Method.GET, "/missions/{mission_id}/stories"),
        /**
         * The only template with a query of its own; build sees the '?' and joins extra parameters
         * with '&'.
         */
        BROADCAST(Method.POST, "/stories?language_id={0}"),
        BROADCAST_IMAGE(Method.POST, "/stories/images"),
        STORY_DELETE(Method.DELETE, "/stories/{story_id}"),
        STORY_REPORT(Method.POST, "/stories/reports"),
        STORY_SHARE_FACEBOOK(Method.POST, "/stories/{story_id}/share/facebook"),
        STORY_SHARE_TWITTER(Method.POST, "/stories/{story_id}/share/twitter"),
        MOBILE_STORY(Method.GET, "/mobile/story/{story_id}"),
        MOBILE_STORY_COMMENT(Method.GET, "/mobile/story/{story_id}/comment/{comment_id}"),
        STORY_LIGHT_POST(Method.POST, "/stories/{story_id}/lights"),
        STORY_LIGHT_USER(Method.GET, "/stories/{story_id}/lights/users"),

        // comments
        COMMENT_LIGHT_POST(Method.POST, "/comments/{comment_id}/lights"),
        COMMENT_STORY_GET(Method.GET, "/stories/{story_id}/comments"),
        COMMENT_STORY_POST(Method.POST, "/stories/{story_id}/comments"),
        COMMENT_CHILD_POST(Method.POST, "/comments/{parent_id}/comments"),
        COMMENT_BEST(Method.GET, "/stories/{story_id}/comments/best"),
        COMMENT_REPORT(Method.POST, "/comments/reports"),
        COMMENT_DELETE(Method.DELETE, "/comments/{comment_id}"),
        MOBILE_COMMENT(Method.GET, "/mobile/comment/{comment_id}"),

        // missions, badges
        MISSION_FIVE(Method.GET, "/missions/five"),
        MISSION_PARTAKE_COUNT(Method.GET, "/missions/{mission_id}/partake-count"),
        MISSION_REWARD(Method.GET, "/missions/{mission_id}/rewards"),
        USER_MISSION(Method.GET, "/users/{user_id}/missions"),
        MISSION_COUNT(Method.GET, "/users/{user_id}/missions/count"),
        USER_BADGE(Method.GET, "/users/{user_id}/badges"),
        USER_BADGE_COUNT(Method.GET, "/users/{user_id}/badges/count"),

        // exchange
        DONATION(Method.GET, "/donations"),
        DONATION_POST(Method.POST, "/donations/{donation_id}/exchange"),
        USER_DONATION(Method.GET, "/users/{user_id}/donations"),

        // notifications
        NOTIFICATION_LIST(Method.GET, "/notifications"),
        NOTIFICATION_GET(Method.GET, "/notifications/{notification_id}"),
        NOTIFICATION_MARK(Method.PUT, "/notifications/{notification_id}/read"),
        NOTIFICATION_MARK_ALL(Method.PUT, "/notifications/read-all"),
        NOTIFICATION_MARK_BY_CELL(Method.PUT, "/notifications/read-all-by-cell"),
        NOTIFICATION_UNREAD_COUNT(Method.GET, "/notifications/unread-count"),
        NOTIFICATION_REGISTER(Method.POST, "/notifications/devices"),
        NOTIFICATION_BLOCK_GET(Method.GET, "/notifications/blocks"),
        NOTIFICATION_BLOCK_POST(Method.POST, "/notifications/blocks"),
        NOTIFICATION_BLOCK_DELETE(Method.DELETE, "/notifications/blocks/{category}"),
        MOBILE_USER_JOURNEY(Method.GET, "/mobile/user/{user_id}/journey"),
        MOBILE_USER_STATS_STATS(Method.GET, "/mobile/user/{user_id}/stats/stats"),
        MOBILE_USER_STATS_BADGE(Method.GET, "/mobile/user/{user_id}/stats/badge"),

        // the world
        THE_WORLD(Method.GET, "/the-world"),

        // facebook, twitter
        FACEBOOK_REGISTER(Method.POST, "/me/facebook"),
        FACEBOOK_UNREGISTER(Method.DELETE, "/me/facebook"),
        FACEBOOK_CHECK_PERMISSION(Method.GET, "/me/facebook/permissions"),
        FACEBOOK_REQUIRED_PERMISSIONS(Method.GET, "/facebook/required-permissions"),
        TWITTER_REGISTER(Method.POST, "/me/twitter"),
        TWITTER_UNREGISTER(Method.DELETE, "/me/twitter"),
        TWITTER_CHECK(Method.GET, "/me/twitter");

        /**
         * Both are set once per constant and never changed.
         */
        private final Method mMethod;
        private final String mValue;

        URL(final Method method, final String value) {
            mMethod = method;
            mValue = value;
        }

        public Method getMethod() {
            return mMethod;
        }

        /** The path template, e.g. {@code /users/{user_id}}. */
        public String getValue() {
            return mValue;
        }
    }

    private URLFactory() {
    }

    /**
     * Falls back to DEFAULT_SERVER when the property is unset; because it is read on every call,
     * no restart is needed to point at another server.
     */
    public static String getBaseUrl() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    /**
     * No substitution or encoding, so any placeholder in the template stays as written.
     */
    public static HTTP create(final URL url) {
        return HttpInfo.of(url.getMethod(), toString(url));
    }

    /**
     * Fills one named placeholder, e.g. USER with "user_id" and 7 gives the base followed by
     * /users/7; a key not in the template becomes ?key=value instead.
     */
    public static HTTP create(final URL url, final String key, final Object value) {
        return HttpInfo.of(url.getMethod(), toString(url, key, value));
    }

    /** Fills the {@code {key}} placeholders from the map; entries without a placeholder go to the query string. */
    public static HTTP create(final URL url, final Map<String, String> params) {
        return HttpInfo.of(url.getMethod(), build(url, params));
    }

    /** Fills the positional placeholders {@code {0}}, {@code {1}}, … in order. */
    public static HTTP create(final URL url, final Object... args) {
        // Keys are the indexes as strings, so create(BROADCAST, "en") fills {0} and yields the
        // base followed by /stories?language_id=en; a null argument becomes the text null.
        Map<String, String> params = new TreeMap<>();
        for (int i = 0; i < args.length; i++) {
            params.put(String.valueOf(i), String.valueOf(args[i]));
        }
        return HttpInfo.of(url.getMethod(), build(url, params));
    }

    /**
     * Plain concatenation with no encoding.
     */
    public static String toString(final URL url) {
        return getBaseUrl() + url.getValue();
    }

    public static String toString(final URL url, final String key, final Object value) {
        // String.valueOf turns a null value into the text null before encoding.
        Map<String, String> params = new TreeMap<>();
        params.put(key, String.valueOf(value));
        return build(url, params);
    }

    /**
     * Walks the parameters in sorted key order; each key either replaces every occurrence of its
     * placeholder in the path or becomes a query pair. Sorting is by string, so key "10" comes
     * before key "2" in the query.
     */
    private static String build(final URL url, final Map<String, String> params) {
        String path = url.getValue();
        StringBuilder query = new StringBuilder();
        // Copying into a TreeMap leaves the caller's map untouched and fixes the order whatever
        // map type was given.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            String placeholder = "{" + entry.getKey() + "}";
            // Values are encoded before insertion, so braces in a value become %7B and %7D and
            // cannot form a placeholder for a later key.
            String value = encode(entry.getValue());
            if (path.contains(placeholder)) {
                path = path.replace(placeholder, value);
            } else {
                // The first pair starts with '?' unless the template already has one; e.g.
                // USER_SEARCH with {page=2, q=a b} gives /users/search?page=2&q=a%20b.
                query.append(query.length() == 0 && !path.contains("?") ? '?' : '&')
                        .append(encode(entry.getKey())).append('=').append(value);
            }
        }
        // The query part is empty when every key matched a placeholder.
        return getBaseUrl() + path + query;
    }

    /**
     * URLEncoder does form encoding, writing a space as '+' and a literal '+' as %2B, so swapping
     * '+' for %20 touches only spaces and gives the encoding a path segment expects.
     */
    private static String encode(final String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Java platforms are required to support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
