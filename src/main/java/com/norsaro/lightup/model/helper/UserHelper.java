/*
 * Fills Android views from a single User: short and full names, gender initial, level text and
 * image, photo, support counts and a support toggle, and it also fetches the user's email. One
 * shared helper is kept, and every getInstance call replaces its user, so each method works on
 * whichever user was passed last. The network methods update views later from their response
 * callbacks. The support toggle takes its User from the view's tag instead of the shared field, so
 * it acts on the user the view was bound to even if another user has been set since.
 */
package com.norsaro.lightup.model.helper;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.app.AppOnClickListener;
import com.norsaro.lightup.main.dialog.PopUpDialog;
import com.norsaro.lightup.model.AlliancesCount;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.net.ImageLoader;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.ActivityUtil;
import com.norsaro.lightup.util.StringUtil;
import com.google.common.base.Strings;

import java.util.Locale;

import org.json.JSONObject;

public final class UserHelper {

    /**
     * Shared helper that every getInstance call reuses.
     */
    private static volatile UserHelper sInstance;
    /**
     * Rounded thumbnail settings for user photos, built in the constructor and rebuilt in
     * setPhotoFromImageView if they are ever null.
     */
    private ImageLoader.Options mUserImageOptions;
    private User mUser;

    private UserHelper() {
        initiateUserImageOptions();
    }

    /**
     * The user is replaced on every call, so a helper reference held from an earlier call now
     * points at the newest user.
     */
    public static UserHelper getInstance(User user) {

        if (sInstance == null) {
            sInstance = new UserHelper();
        }

        sInstance.setUser(user);
        return sInstance;
    }

    /**
     * Pixel sizes come from dimension resources and the int cast drops the fraction, for example
     * 72.5 becomes 72.
     */
    private void initiateUserImageOptions() {
        ImageLoader.Options options = new ImageLoader.Options();
        options.type = ImageLoader.ImageSizeType.THUMBNAILS;
        options.isRounded = true;
        options.scaleType = ImageView.ScaleType.FIT_XY;
        options.outWidth =
                (int) App.getContext().getResources().getDimension(R.dimen.user_image_width_large);
        options.outHeight =
                (int) App.getContext().getResources().getDimension(R.dimen.user_image_height_large);
        mUserImageOptions = options;
    }

    /**
     * Builds the user's short name. Korean names are returned as last name followed by first
     * name; others have the format '<firstName> <first letter of lastName>.'.
     *
     * @return A String representation of user's short name.
     */
    public final String getNameShort() {
        // For first name "John" and last name "Smith" the result is the capitalized first name, a
        // space, "S" and a period; a Hangul name keeps the last name first with no space.
        StringBuilder shortNameBuilder = new StringBuilder();

        // isKoreanName calls length on the last name, so it must not be null here.
        if (isKoreanName(mUser.getLastName(), mUser.getFirstName())) {
            shortNameBuilder.append(mUser.getLastName());
            shortNameBuilder.append(mUser.getFirstName());
        } else {
            shortNameBuilder.append(StringUtil.capitalize(mUser.getFirstName()));
            shortNameBuilder.append(" ");
            // A null or empty last name gives "", which makes the result "John .".
            shortNameBuilder.append(getLastNameUpperCase(0));
            shortNameBuilder.append(".");
        }

        return String.valueOf(shortNameBuilder);
    }

    public final void setNameShort(TextView nameShort) {
        if (nameShort != null) nameShort.setText(getNameShort());
    }

    public final void setNameLeaderBoard(TextView nameLeaderBoard) {
        setNameShort(nameLeaderBoard);
    }

    /**
     * Returns the upper-cased character at index, or the whole last name upper-cased when the name
     * is not longer than index, for example index 3 with "Li" gives "LI".
     */
    private String getLastNameUpperCase(int index) {
        if (Strings.isNullOrEmpty(mUser.getLastName())) {
            return "";
        } else {
            return mUser.getLastName().length() > index
                    ? String.valueOf(Character.toUpperCase(mUser.getLastName().charAt(index)))
                    : mUser.getLastName().toUpperCase();
        }
    }

    public final String getShortGender() {
        // Takes the first letter of the gender enum constant's name, for example a constant MALE
        // gives "M", and gives "" when no gender is set.
        return mUser.getGender() != null ? String.valueOf(mUser.getGender().name().charAt(0)) : "";
    }

    public final void setShortGender(TextView gender) {
        if (gender != null) {
            // With a gender the text becomes "(M)"; without one the view is set to GONE and this
            // method never makes it visible again.
            if (!Strings.isNullOrEmpty(getShortGender())) {
                gender.setText(String.format("(%s)", getShortGender()));
            } else {
                gender.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set full name text to a TextView.
     *
     * @param textView A <code>TextView</code> to be set.
     */
    public final void setName(TextView textView) {
        if (textView != null) {
            textView.setText(getFullName());
        }
    }

    public final void setHeroName(TextView heroName) {
        if (heroName != null) {
            // The hero name is upper-cased as is, so it must not be null.
            heroName.setText(mUser.getHeroName().toUpperCase());
        }
    }

    /**
     * Set font format of a <code>TextView</code>.
     *
     * @param textView A <code>TextView</code> to be set.
     */
    private void setTypefaceTitle(TextView textView) {
        if (textView != null) {
            textView.setTypeface(App.getTitleTypeface());
        }
    }

    /**
     * Build full name of user, with the last name first for Korean names.
     *
     * @return A String representation of user's full name.
     */
    private String getFullName() {

        // Middle name is always surrounded by spaces, so an empty middle name gives a double
        // space, as in "John  Smith".
        StringBuilder fullNameBuilder = new StringBuilder();

        if (isKoreanName(mUser.getLastName(), mUser.getFirstName())) {
            fullNameBuilder.append(mUser.getLastName());
            fullNameBuilder.append(mUser.getFirstName());
        } else {
            fullNameBuilder.append(mUser.getFirstName());
            fullNameBuilder.append(" ");
            fullNameBuilder.append(Strings.nullToEmpty(mUser.getMiddleName()));
            fullNameBuilder.append(" ");
            fullNameBuilder.append(mUser.getLastName());
        }

        return String.valueOf(fullNameBuilder);
    }

    /**
     * Only Locale.KOREA and Locale.KOREAN match exactly; any other locale falls back to
     * getFullName, which still puts a Hangul name last name first.
     */
    private String getFullName(Locale locale) {

        if (locale.equals(Locale.KOREA) || locale.equals(Locale.KOREAN)) {
            return getFullName_LastNameFirst();
        } else {
            return getFullName();
        }
    }

    /**
     * Joins last name and first name with no separator, for any name.
     */
    private String getFullName_LastNameFirst() {
        StringBuilder fullNameBuilder = new StringBuilder();
        fullNameBuilder.append(mUser.getLastName());
        fullNameBuilder.append(mUser.getFirstName());
        return String.valueOf(fullNameBuilder);
    }

    /**
     * Check if the name consists of Korean word(s).
     *
     * @return <code>true</code> if it is, <code>false</code> for the others.
     */
    private boolean isKoreanName(String lastName, String firstName) {
        // Only last names of at most two characters are checked, and every character of last plus
        // first name must be in a Hangul block, so one Latin letter or a space gives false; two
        // empty names skip the loop and give true.
        boolean isKoreanName = false;

        if (lastName.length() <= 2) {
            isKoreanName = true;
            String fullName = lastName + firstName;

            for (int i = 0; i < fullName.length(); i++) {
                Character.UnicodeBlock block = Character.UnicodeBlock.of(fullName.charAt(i));

                if (!Character.UnicodeBlock.HANGUL_SYLLABLES.equals(block)
                        && !Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO.equals(block)
                        && !Character.UnicodeBlock.HANGUL_JAMO.equals(block)) {
                    isKoreanName = false;
                    break;
                }
            }
        }

        return isKoreanName;
    }

    public void setPhotoFromImageView(Context context, ImageView imageView) {

        // The click listener is attached only when a context is given, but the image is loaded
        // either way, so imageView must not be null.
        if (context != null) imageView.setOnClickListener(new UserClickListener(context, mUser));

        if (mUserImageOptions == null) {
            initiateUserImageOptions();
        }
        ImageLoader.showUserImage(imageView, mUser.getPhoto(), mUserImageOptions);
    }

    /**
     * Set user's level name and color in upper case.
     *
     * @param textView TextView to place the level name text.
     */
    public void setLevelFullName(TextView textView) {
        if (textView != null) {
            StringBuilder levelNameBuilder = new StringBuilder();
            // Level name and color are joined by a space before the whole text is upper-cased.
            levelNameBuilder.append(mUser.getLevel().getName());
            levelNameBuilder.append(" ");
            levelNameBuilder.append(mUser.getLevel().getNameColor());
            textView.setText(String.valueOf(levelNameBuilder).toUpperCase());
        }
    }

    /**
     * Set user's level name text.
     *
     * @param textView TextView to place the level name text.
     */
    public void setLevelName(TextView textView) {
        if (textView != null) {
            textView.setText(mUser.getLevel().getName().toUpperCase());
        }
    }

    /**
     * New options are built on each call, sized from the dip_30 dimension resource, and the shared
     * photo options are left unchanged.
     */
    public void setLevelImageFromImageView(ImageView imageView) {
        ImageLoader.Options options = new ImageLoader.Options();
        options.type = ImageLoader.ImageSizeType.THUMBNAILS;
        options.isRounded = true;
        options.scaleType = ImageView.ScaleType.FIT_XY;
        options.outWidth =
                (int) App.getContext().getResources().getDimension(R.dimen.dip_30);
        options.outHeight =
                (int) App.getContext().getResources().getDimension(R.dimen.dip_30);
        ImageLoader.get(imageView, mUser.getLevel().getImage(), options);
    }

    /**
     * Set supporting and supporters count.
     *
     * @param supporting The actual supporting count.
     * @param supporters The actual supporters count.
     */
    public void setSupport(final TextView supporting, final TextView supporters) {

        // The request runs asynchronously, and the captured TextViews are filled with the raw
        // counts only when the response arrives.
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.USER_ALLIANCES_COUNT,
                "user_id", mUser.getId()), new ResponseAdapter<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AlliancesCount result =
                        ResponseDataManager.dataToObject(response, AlliancesCount.class);
                supporting.setText(String.valueOf(result.getSupporting()));
                supporters.setText(String.valueOf(result.getSupporters()));
            }
        });
    }

    /**
     * Set supporting and supporters count.
     *
     * @param supporting The String format of supporting count.
     * @param supporters The String format of supporters count.
     */
    public void setSupportFormat(final TextView supporting, final TextView supporters) {
        // Both views show a count of 0 until the response replaces it with the real numbers in the
        // same format strings.
        supporting.setText(String.format(App.getContext().getString(R.string.format_supporting), 0));
        supporters.setText(String.format(App.getContext().getString(R.string.format_supporters), 0));

        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.USER_ALLIANCES_COUNT,
                "user_id", mUser.getId()), new ResponseAdapter<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AlliancesCount result =
                        ResponseDataManager.dataToObject(response, AlliancesCount.class);
                supporting.setText(String.format(
                        App.getContext().getString(R.string.format_supporting),
                        result.getSupporting()));
                supporters.setText(String.format(
                        App.getContext().getString(R.string.format_supporters),
                        result.getSupporters()));
            }
        });
    }

    /**
     * Selection starts from the user's flag, and the User is stored as the view's tag for the
     * request methods. Each click opens a dialog whose message and positive action depend on the
     * current selection: stop support if selected, support otherwise.
     */
    public void isSupportedByMe(final Context context, final View view) {
        view.setSelected(mUser.isSupportedByMe());
        view.setTag(mUser);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final PopUpDialog dialog = new PopUpDialog(context);
                dialog.setTitle(R.string.app_name);
                dialog.setNegativeButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                if (v.isSelected()) {
                    dialog.setMessage(R.string.msg_stop_support);
                    dialog.setPositiveButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            requestStopSupport(v);
                        }
                    });
                } else {
                    dialog.setMessage(R.string.msg_support);
                    dialog.setPositiveButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            requestSupport(v);
                        }
                    });
                }
                dialog.show();
            }
        });
    }

    /**
     * The user comes from the view tag, not from the shared field, so the request targets the user
     * the view was bound to.
     */
    private void requestSupport(final View view) {
        final User user = (User) view.getTag();
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.SUPPORT_POST), "to_user_id",
                String.valueOf(user.getId()), new ResponseAdapter<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonResponse) {
                        // Both updates use the selection as it was before the toggle, so the
                        // user's flag and the view stay in step; they change only in onResponse,
                        // the one callback overridden here.
                        user.setSupportedByMe(!view.isSelected());
                        view.setSelected(!view.isSelected());
                    }
                });
    }

    private void requestStopSupport(final View view) {
        final User user = (User) view.getTag();
        // Same as requestSupport, but it sends the delete request and reads a string response
        // before flipping the flag and selection.
        RequestExecutor.executeString(
                URLFactory.create(URLFactory.URL.SUPPORT_DELETE, "to_user_id", user.getId()),
                new ResponseAdapter<String>() {
                    @Override
                    public void onResponse(String response) {
                        user.setSupportedByMe(!view.isSelected());
                        view.setSelected(!view.isSelected());
                    }
                });
    }

    /**
     * Receives the email text once the request in requestEmail answers.
     */
    public interface UserEmailCallback {
        void onEmail(String userEmail);
    }

    /**
     * optString gives "" when the response has no "data" field, and a null callback means the
     * response is ignored.
     */
    public void requestEmail(final UserEmailCallback callback) {
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.USER_EMAIL, "user_id",
                mUser.getId()), new ResponseAdapter<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    callback.onEmail(response.optString("data"));
                }
            }
        });
    }

    /**
     * Lights minus used lights, for example 10 and 3 give 7; the result is negative if more lights
     * are used than held.
     */
    public int getLightsAvailable() {
        return mUser.getLights() - mUser.getUsedLights();
    }

    public User getUser() {
        return mUser;
    }

    private void setUser(User user) {
        // A null user is replaced by a new User so that later calls do not dereference null,
        // though that User's own fields may still be null.
        this.mUser = user == null ? new User() : user;
    }

    /**
     * Handles the click on a user's photo and opens the user's journey screen.
     */
    public static final class UserClickListener extends AppOnClickListener {

        /**
         * Captured when the listener is created, so later getInstance calls do not change which
         * user is opened.
         */
        private User mUser;

        public UserClickListener(Context context, User user) {
            super(context);
            mUser = user;
        }

        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            // Passes only the user id, under "user_id", to the journey screen's intent.
            bundle.putLong("user_id", mUser.getId());

            ActivityUtil.startActivity(getContext(),
                    AppIntentFactory.get(AppIntentFactory.Keys.JOURNEY, bundle));
        }
    }
}
