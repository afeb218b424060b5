/*
 * Turns tagged text into clickable or highlighted links and maps tag categories to app URIs and
 * screens. Every method is static, and the singleton instance holds no state. addAllLinks first
 * makes a TextView's text spannable and then, in order, adds web and email links, one link per
 * tagged user, and hashtag links. Each of these puts URLSpanNoUnderline spans over the matched
 * ranges. User and hashtag link targets come from getScheme, which appends the category segment
 * and argument to DEFAULT_URI through appendUri. highlightAllLinks marks the same kinds of
 * patterns with HighlightSpan instead of links. getIntent and startActivity turn a category into
 * the screen to open.
 */
package com.norsaro.lightup.main.tag;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.widget.TextView;

import com.norsaro.lightup.app.AppConstant;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.model.TaggedUser;
import com.norsaro.lightup.model.User;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TagHelper implements AppConstant, TagConstant {

    /**
     * Single instance. createInstance must have run before getInstance is called.
     */
    private static volatile TagHelper sInstance;

    private TagHelper() {
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static TagHelper createInstance() {
        if (sInstance == null) {
            sInstance = new TagHelper();
        }
        return sInstance;
    }

    public static TagHelper getInstance() {
        // Guava's checkNotNull throws NullPointerException with this message if createInstance has
        // not run yet.
        Preconditions.checkNotNull(sInstance, "call method createInstance()");

        return sInstance;
    }

    /**
     * Result is the default URI followed by a category segment and arg, each ending in '/'. For
     * example, USER with arg "42" gives <default URI>/user/42/.
     */
    public static String getScheme(TagCategory category, String arg) {
        String scheme = DEFAULT_URI.toString();
        List<String> uri = Lists.newArrayList();

        switch (category) {
            case USER:
                uri.add("user");
                uri.add(arg);
                break;
            case STORY:
                uri.add("story");
                uri.add(arg);
                break;
            case HASH_TAG:
                uri.add("hash_tag");
                uri.add(arg);
                break;
            // Reached only by a category not listed above. The list then stays empty, so the
            // result is the default URI with a trailing slash.
            default:
                break;
        }
        return appendUri(scheme, uri);
    }

    /**
     * orig must be non-empty, because an empty string makes charAt(-1) throw
     * StringIndexOutOfBoundsException. Words are appended unencoded. For example, "a:/b" with
     * [user, 7] gives "a:/b/user/7/".
     */
    public static String appendUri(String orig, List<String> words) {
        String result = orig;
        // Adds a separator only when orig lacks one, so a base that already ends in '/' never gets
        // a double slash.
        if (orig.charAt(orig.length() - 1) != '/') {
            result += "/";
        }
        for (String s : words) {
            result += (s + "/");
        }
        return result;
    }

    public static void startActivity(Context context, Bundle args, TagCategory category) {
        context.startActivity(getIntent(args, category));
    }

    /**
     * USER, STORY and HASH_TAG each go to a screen built by AppIntentFactory with args attached.
     * Any other category falls back to a plain VIEW intent on the default URI.
     */
    public static Intent getIntent(Bundle args, TagCategory category) {
        Intent intent;

        switch (category) {
            case USER:
                intent = AppIntentFactory.get(AppIntentFactory.Keys.JOURNEY, args);
                break;
            case STORY:
                intent = AppIntentFactory.get(AppIntentFactory.Keys.CONTENT, args);
                break;

            case HASH_TAG:
                intent = AppIntentFactory.get(AppIntentFactory.Keys.USER_ADD, args);
                break;

            default:
                intent = new Intent(Intent.ACTION_VIEW, DEFAULT_URI);
                break;
        }
        return intent;
    }

    /**
     * Takes in list of tagged Users and returns all their IDs in the format
     * x,y,z where x, y, z are tagged users' Ids, or null if there are none.
     */
    public static String toPostFormat(List<User> taggedUsers) {
        String users = null;
        if (taggedUsers != null && taggedUsers.size() >= 1) {
            users = "";
            for (User user : taggedUsers) {
                // A comma goes before every ID except the first, judged by whether the string is
                // still empty. Long.toString never returns "", so for IDs 3 and 9 the result is
                // "3,9".
                if (!users.isEmpty()) {
                    users += ",";
                }
                users += Long.toString(user.getId());
            }
        }
        return users;
    }

    public static String toTagFormat(String heroName) {
        return "@" + heroName;
    }

    /**
     * Add links onto the tags and urls in the content box
     */
    public static void addAllLinks(TextView textView, List<? extends TaggedUser> taggedUserList, boolean defaultLink) {
        // A null view or a null list skips everything, including web and email links. An empty
        // list still links URLs and hashtags.
        if (textView != null && taggedUserList != null) {
            // Re-setting the text as SPANNABLE is what makes getText() return a Spannable, and the
            // casts below rely on it.
            textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);

            if (defaultLink) {
                addPatternLinks((Spannable) textView.getText(), Patterns.WEB_URL);
                addPatternLinks((Spannable) textView.getText(), Patterns.EMAIL_ADDRESS);
            }

            for (TaggedUser user : taggedUserList) {
                addUserTagLink((Spannable) textView.getText(), user);
            }

            addHashTagLinks((Spannable) textView.getText());

            // Without LinkMovementMethod the URL spans are drawn but taps on them do nothing.
            textView.setMovementMethod(LinkMovementMethod.getInstance()); // need this
        }
    }

    /**
     * This method uses a pattern to filter the words in a spannable to auto generate
     * links. Returns nothing. User is expected to call this function to add the
     * links directly to the text view.
     *
     * @param spannable : text view whose text is set to spannable
     * @param pattern   : the pattern to search in spannable
     */
    public static void addPatternLinks(Spannable spannable, Pattern pattern) {
        if (spannable != null && pattern != null) {
            // For each match, the matched text is normalised, any URLSpanNoUnderline spans
            // overlapping the range are removed, and one new link span is set. Running the method
            // twice, or a second pattern over the same range, therefore leaves a single link
            // there.
            Matcher matcher = pattern.matcher(spannable);
            while (matcher.find()) {
                String link = spannable.subSequence(matcher.start(), matcher.end()).toString();
                link = toLinkFormat(link, pattern);

                URLSpanNoUnderline[] oldSpans = spannable.getSpans(matcher.start(), matcher.end(),
                        URLSpanNoUnderline.class);

                for (URLSpanNoUnderline s : oldSpans) {
                    spannable.removeSpan(s);
                }

                // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the link.
                spannable.setSpan(new URLSpanNoUnderline(link),
                        matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Adds hashtag links into the spannable
     */
    public static void addHashTagLinks(Spannable spannable) {
        if (spannable != null) {
            // The pattern is compiled on each call.
            Matcher matcher = Pattern.compile(REGEX_HASH_TAG).matcher(spannable);

            while (matcher.find()) {
                String hashTag = spannable.subSequence(matcher.start(), matcher.end()).toString();
                // All leading '#' marks are dropped, so "##fun" links to the hash_tag/fun/ URI.
                hashTag = hashTag.replaceAll(REGEX_HASH_MARK, "");

                String link = TagHelper.getScheme(TagCategory.HASH_TAG, hashTag);
                spannable.setSpan(new URLSpanNoUnderline(link), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Meant for adding links to all instances of a given user in a string
     */
    public static void addUserTagLink(Spannable spannable, TaggedUser taggedUser) {
        if (spannable != null && taggedUser != null) {
            // The negative lookahead stops "@ann" from matching inside "@anna". The tag text goes
            // into the regex as-is.
            String tagWord = toTagFormat(taggedUser.getTag());
            Matcher matcher = findMatches(spannable, tagWord + "(?!" + REGEX_LETTER + ")"); // not the start of a longer tag
            // Every occurrence of this tag links to the same URI, built from the user's id rather
            // than the tag text.
            String scheme = TagHelper.getScheme(TagCategory.USER, Long.toString(taggedUser.getUserId()));
            while (matcher.find()) {
                spannable.setSpan(new URLSpanNoUnderline(scheme), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Convert the link (if needed) into correct standardized link format
     */
    public static String toLinkFormat(String link, Pattern pattern) {
        Uri uri = Uri.parse(link);
        if (Strings.isNullOrEmpty(uri.getScheme())) {
            // Pattern does not override equals, so this is an identity check. It works only when
            // the Patterns constants themselves are passed in.
            if (pattern.equals(Patterns.WEB_URL)) {
                link = "http://" + link;
            } else if (pattern.equals(Patterns.EMAIL_ADDRESS)) {
                link = "mailto:" + link;
            }
        }
        return link;
    }

    /**
     * Linkify variant of addUserTagLink that works on the TextView directly.
     */
    public static void addLink(TextView textView, TaggedUser taggedUser) {
        if (textView != null && taggedUser != null) {
            String tagWord = toTagFormat(taggedUser.getTag());
            Pattern pattern = Pattern.compile(tagWord + "(?!" + REGEX_LETTER + ")");
            String scheme = TagHelper.getScheme(TagCategory.USER, Long.toString(taggedUser.getUserId()));

            // Accepts every regex match.
            Linkify.MatchFilter matchFilter = new Linkify.MatchFilter() {
                @Override
                public boolean acceptMatch(CharSequence s, int start, int end) {
                    return true;
                }
            };
            // An empty transformed URL has no scheme, so Linkify prepends the scheme and every
            // match links to exactly the user's URI.
            Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
                @Override
                public String transformUrl(Matcher matcher, String s) {
                    return "";
                }
            };

            Linkify.addLinks(textView, pattern, scheme, matchFilter, transformFilter);
        }
    }

    /**
     * Applies to and highlight all possible links and tags.
     */
    public static void highlightAllLinks(Spannable spannable, boolean defaultLink) {
        // URLs and emails are highlighted only when defaultLink is set, and hashtags always. User
        // tags are not handled here.
        if (spannable != null) {
            if (defaultLink) {
                highlightPattern(spannable, Patterns.WEB_URL);
                highlightPattern(spannable, Patterns.EMAIL_ADDRESS);
            }
            highlightPattern(spannable, Pattern.compile(REGEX_HASH_TAG));
        }
    }

    /**
     * Highlight the text matching the pattern
     */
    public static void highlightPattern(Spannable spannable, Pattern pattern) {
        // Has no null checks, so a null spannable or pattern throws NullPointerException. Each
        // call adds new HighlightSpans over every match.
        Matcher matcher = pattern.matcher(spannable);
        while (matcher.find()) {
            spannable.setSpan(new HighlightSpan(), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Returns an unstarted Matcher. The caller must call find() before reading positions.
     */
    public static Matcher findMatches(CharSequence src, String regex) {
        return Pattern.compile(regex).matcher(src);
    }

    /**
     * Selects the URI segment in getScheme and the target screen in getIntent.
     */
    public enum TagCategory {
        USER,
        STORY,
        HASH_TAG,
    }
}
