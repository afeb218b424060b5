/*
 * Turns a fixed set of keys into ready intents for the app's own screens and broadcasts, and maps
 * incoming links to screens. Each Keys constant carries either a broadcast action or an activity
 * class with default flags. newIntent builds the bare intent, and the get overloads add extras and
 * extra flags on top of it. getFromExternal reads the first two path segments of a link to choose
 * a screen and its extras. restart builds the intro intent that replaces the current task. Every
 * intent names this package, so none needs a Context.
 */
package com.norsaro.lightup.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norsaro.lightup.IntroActivity;
import com.norsaro.lightup.TutorialActivity;
import com.norsaro.lightup.main.MainActivity;
import com.norsaro.lightup.main.external.ExternalIntroActivity;
import com.norsaro.lightup.main.external.ExternalPasswordActivity;
import com.norsaro.lightup.main.menu.broadcast.BroadcastActivity;
import com.norsaro.lightup.main.menu.comment.CommentActivity;
import com.norsaro.lightup.main.menu.contact.ContactActivity;
import com.norsaro.lightup.main.menu.content.ContentImageActivity;
import com.norsaro.lightup.main.menu.content.ContentTextActivity;
import com.norsaro.lightup.main.menu.exchange.ExchangeDetailActivity;
import com.norsaro.lightup.main.menu.journey.JourneyActivity;
import com.norsaro.lightup.main.menu.keywords.KeywordsActivity;
import com.norsaro.lightup.main.menu.mission.MissionDetailActivity;
import com.norsaro.lightup.main.menu.notification.NotificationListActivity;
import com.norsaro.lightup.main.menu.picture.PictureActivity;
import com.norsaro.lightup.main.menu.picture.ProcessActivity;
import com.norsaro.lightup.main.menu.search.SearchActivity;
import com.norsaro.lightup.main.menu.setting.TwitterActivity;
import com.norsaro.lightup.main.menu.setting.fragment.SettingDetailActivity;
import com.norsaro.lightup.main.menu.stats.StatsActivity;
import com.norsaro.lightup.main.menu.stats.UserImageActivity;
import com.norsaro.lightup.main.menu.useradd.UserAddActivity;
import com.norsaro.lightup.main.sign.ResetPasswordActivity;
import com.norsaro.lightup.main.sign.SignActivity;
import com.norsaro.lightup.main.sign.SignInActivity;
import com.norsaro.lightup.main.sign.signup.SignUpActivity;

import java.util.List;

/**
 * Builds the intents of the app's screens and broadcasts.
 * Activity intents are explicit component intents; they need no Context.
 */
public final class AppIntentFactory implements AppConstant {

    /**
     * Every intent built here targets this package name: activity intents resolve their class
     * within it, and broadcasts are limited to receivers in it.
     */
    private static final String PACKAGE_NAME = "com.norsaro.lightup";

    private AppIntentFactory() {
    }

    /**
     * A constant built from a String is a broadcast, with no class and no flags. One built from a
     * Class is an activity, with flags 0 unless given, as MAIN is.
     */
    public enum Keys {
        // broadcasts
        SERVER_MAINTENANCE(PACKAGE_NAME + ".action.SERVER_MAINTENANCE"),
        CLOSE_ACTIVITY(PACKAGE_NAME + ".action.CLOSE_ACTIVITY"),
        UPDATE_NOTIFICATION_BADGE(PACKAGE_NAME + ".action.UPDATE_NOTIFICATION_BADGE"),

        // activities
        MAIN(MainActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP),
        SIGN(SignActivity.class),
        SIGN_IN(SignInActivity.class),
        SIGN_UP(SignUpActivity.class),
        RESET_PASSWORD(ResetPasswordActivity.class),
        TUTORIAL(TutorialActivity.class),
        CONTACT(ContactActivity.class),
        NOTIFICATION_LIST(NotificationListActivity.class),
        SEARCH(SearchActivity.class),
        USER_ADD(UserAddActivity.class),
        STATS(StatsActivity.class),
        JOURNEY(JourneyActivity.class),
        CONTENT(ContentTextActivity.class),
        CONTENT_IMAGE(ContentImageActivity.class),
        COMMENT(CommentActivity.class),
        BROADCAST(BroadcastActivity.class),
        PICTURE(PictureActivity.class),
        PROCESS(ProcessActivity.class),
        KEYWORDS(KeywordsActivity.class),
        MISSION_DETAIL(MissionDetailActivity.class),
        EXCHANGE_DETAIL(ExchangeDetailActivity.class),
        USER_IMAGE(UserImageActivity.class),
        SETTING_POP_UP(SettingDetailActivity.class),
        TWITTER(TwitterActivity.class),
        EXTERNAL_PASSWORD(ExternalPasswordActivity.class);

        private final Class<?> mActivity;
        private final String mAction;
        private final int mFlags;

        Keys(String action) {
            mActivity = null;
            mAction = action;
            mFlags = 0;
        }

        Keys(Class<?> activity) {
            this(activity, 0);
        }

        Keys(Class<?> activity, int flags) {
            mActivity = activity;
            mAction = null;
            mFlags = flags;
        }

        /**
         * Exactly one of mActivity and mAction is set, so the null test picks the kind. A
         * broadcast gets its action and the package restriction; an activity gets an explicit
         * component and its default flags.
         */
        private Intent newIntent() {
            Intent intent = new Intent();
            if (mActivity == null) {
                intent.setAction(mAction);
                intent.setPackage(PACKAGE_NAME);
            } else {
                intent.setClassName(PACKAGE_NAME, mActivity.getName());
                // setFlags replaces whatever flags the new intent had. The get overloads then use
                // addFlags, so caller flags are ORed onto these defaults: get(MAIN,
                // FLAG_ACTIVITY_NEW_TASK) gives CLEAR_TOP | SINGLE_TOP | NEW_TASK.
                intent.setFlags(mFlags);
            }
            return intent;
        }
    }

    public static Intent get(Keys key) {
        return key.newIntent();
    }

    public static Intent get(Keys key, Bundle extras) {
        return get(key).putExtras(extras);
    }

    public static Intent get(Keys key, int flags) {
        return get(key).addFlags(flags);
    }

    /**
     * Extras are put first and flags added after; the two steps touch different parts of the
     * intent, so their order does not change the result.
     */
    public static Intent get(Keys key, int flags, Bundle extras) {
        return get(key, extras).addFlags(flags);
    }

    /**
     * Maps a link of the app ({@code lightup://light-up.co/<user|story|hash_tag>/<arg>}) to the internal screen.
     *
     * @return the intent of the screen, or {@code null} when the link is not one of the app's
     */
    public static Intent getFromExternal(Uri uri) {
        // Only the path decides the screen: the scheme and host are not examined here, and
        // segments after the second are ignored.
        List<String> segments = uri.getPathSegments();
        // A path with fewer than two segments, such as one naming only the type, has no argument
        // and maps to no screen.
        if (segments.size() < 2) {
            return null;
        }

        String type = segments.get(0);
        String arg = segments.get(1);
        Bundle extras = new Bundle();

        if (URI_PARAM_HASHTAG.equals(type)) {
            // The search screen receives the tag text and this fixed logo value as they stand.
            extras.putString(KEY_LOGO, "NONE");
            extras.putString(KEY_HASH_TAG, arg);
            return get(Keys.SEARCH, extras);
        } else if (URI_PARAM_USER.equals(type)) {
            // The argument must parse as a long. "42" opens the journey of user 42, while "abc"
            // makes the whole link return null instead of opening the screen.
            try {
                extras.putLong(KEY_USER_ID, Long.parseLong(arg));
            } catch (NumberFormatException e) {
                return null;
            }
            return get(Keys.JOURNEY, extras);
        } else if (URI_PARAM_STORY.equals(type)) {
            // the story screen needs the story itself: ExternalIntroActivity fetches it
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The intent keeps ACTION_VIEW and the full link as its data, so the intro screen can
            // read the story reference from it.
            intent.setClassName(PACKAGE_NAME, ExternalIntroActivity.class.getName());
            return intent;
        }
        return null;
    }

    /**
     * Starts the app over from the intro screen (version check, then authentication), as a new task.
     */
    public static Intent restart() {
        Intent intent = new Intent();
        intent.setClassName(PACKAGE_NAME, IntroActivity.class.getName());
        // CLEAR_TASK only takes effect together with NEW_TASK. Together they drop every activity
        // of the current task so the intro starts alone, and they let the intent be started from a
        // non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }
}
