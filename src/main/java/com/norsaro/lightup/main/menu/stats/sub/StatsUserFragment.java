/*
 * Fills a user's profile statistics screen from the "user" Parcelable argument plus several
 * network calls. Name, gender, level, hero, location, statement, total lights and day count come
 * straight from the User object. Level progress, rank, supporter counts, story, mission and badge
 * counts are fetched by separate JSON requests. Each request registers a key with a States tracker
 * before it starts and notifies that key when its response ends. The level-image load does the
 * same. The content container stays invisible behind a progress bar until doEnd, the States
 * callback, reveals it.
 */
package com.norsaro.lightup.main.menu.stats.sub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.app.AppIntentFactory;
import com.norsaro.lightup.model.AlliancesCount;
import com.norsaro.lightup.model.CommonImageSet;
import com.norsaro.lightup.model.LevelColor;
import com.norsaro.lightup.model.LevelNext;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.UserRank;
import com.norsaro.lightup.model.helper.UserHelper;
import com.norsaro.lightup.net.ImageLoader;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.AnimationUtil;
import com.norsaro.lightup.util.States;
import com.norsaro.lightup.view.PercentView;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class StatsUserFragment extends AppFragment<Void> implements States.Callback<Void> {
    /**
     * Groups digits in threes, so 1234567 is shown as "1,234,567"; it is static, so all instances
     * share one formatter.
     */
    private static DecimalFormat mDecimalFormatter = new DecimalFormat("#,###,###");

    /**
     * Tracks outstanding requests by string key; each key passed to add must later be passed to
     * notify with the same spelling.
     */
    private States<Void> mStates;

    @Override
    public int resource() {
        return R.layout.fragment_stats_user;
    }

    @Override
    public void onViewCreated() {
        // Created before any request so every request can register its key.
        mStates = new States<Void>(null, this);

        final User user = getArguments().getParcelable("user");
        final UserHelper userHelper = UserHelper.getInstance(user);

        ImageView userImageView = findViewById(R.id.userImageView, ImageView.class);
        userHelper.setPhotoFromImageView(null, userImageView);
        userImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonImageSet photo = user.getPhoto();
                // Opens the full-size image only when an original URL exists; otherwise the tap
                // does nothing.
                if (!Strings.isNullOrEmpty(photo.getOriginalUrl())) {
                    Bundle args = new Bundle();
                    args.putParcelable("user_image", photo);
                    startActivity(AppIntentFactory.get(AppIntentFactory.Keys.USER_IMAGE, args));
                }
            }
        });

        userHelper.setName(findTextViewById(R.id.nameTextView));
        userHelper.setShortGender(findTextViewById(R.id.genderTextView));
        userHelper.setLevelFullName(findTextViewById(R.id.levelNameTextView));

        findTextViewById(R.id.heroTextView).setText(user.getHeroName());
        // Null or empty names both show as an empty string.
        findTextViewById(R.id.locationTextView).setText(Strings.nullToEmpty(getBaseLocation(user)));
        // An empty statement hides the view entirely rather than leaving a blank gap.
        if (Strings.isNullOrEmpty(user.getStatement())) {
            findTextViewById(R.id.statementTextView).setVisibility(View.GONE);
        } else {
            findTextViewById(R.id.statementTextView).setText(user.getStatement());
        }

        // Total lights and days are set synchronously; the other calls start requests whose
        // handlers fill their views later.
        requestLights(user);
        requestRank(user);
        requestTotalLights(user);
        requestSupportingAndSupporters(user);
        requestDays(user);
        requestStories(user);
        requestMission(user);
        requestBadges(user);

        onViewProgressbar(findViewById(R.id.progressLayout, FrameLayout.class));
        // The content is hidden until doEnd animates it in, so partly filled values are not shown.
        findViewById(R.id.container).setVisibility(View.INVISIBLE);
    }

    @Override
    public void doEnd(Void data) {
        // Swaps the progress bar for the content container.
        AnimationUtil.getInstance().hideView(getProgressbar());
        AnimationUtil.getInstance().showView(findViewById(R.id.container));
    }

    private String getBaseLocation(User user) {
        return user.getBaseLocation() == null ? "" : user.getBaseLocation().getName();
    }

    private TextView findTextViewById(int id) {
        TextView textView = findViewById(id, TextView.class);
        // Turns off extra font padding on every view looked up through this helper, so the numbers
        // align tightly.
        textView.setIncludeFontPadding(false);
        return textView;
    }

    private void requestLights(final User user) {
        mStates.add("requestLights");

        // Draws a 0% progress ring with the app logo right away, so the area is not empty while
        // the level data loads.
        Bitmap defaultLogo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo);
        addPercentView(user, defaultLogo, 0);

        RequestExecutor.executeJSON(
                URLFactory.create(URLFactory.URL.USER_LEVEL, "user_id", user.getId()),
                new ResponseAdapter<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LevelNext levelNext = ResponseDataManager.dataToObject(response, LevelNext.class);
                        // Converts the level response into a percentage, which drives both the
                        // number label and the progress ring.
                        percent(user, levelNext.toPercent());
                    }

                    @Override
                    public void onEndResponse() {
                        super.onEndResponse();
                        mStates.notify("requestLights");
                    }
                });
    }

    private void percent(final User user, final int value) {
        // The level-image load adds its own key here, inside the response handler, so the screen
        // also waits for it. All four listener outcomes notify it, including failure and cancel.
        mStates.add("percent");
        findTextViewById(R.id.lightsTextView).setText(String.valueOf(value));

        ImageLoader.load(user.getLevel().getStatsImages().getThumbnailsUrl(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                mStates.notify("percent");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A successful load adds a second ring with the level image and real percentage,
                // centred over the placeholder.
                if (loadedImage != null)
                    addPercentView(user, loadedImage, value);
                mStates.notify("percent");
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                mStates.notify("percent");
            }
        });
    }

    private void addPercentView(User user, Bitmap bitmap, int value) {
        RelativeLayout percentLayout = findViewById(R.id.percentLayout, RelativeLayout.class);
        // Skipped when the fragment is no longer attached, because the ring needs the activity as
        // its context.
        if (isAdded()) {
            PercentView percentView = new PercentView(getActivity());
            percentView.setPercentage(value);
            percentView.setIconBitmap(bitmap);
            percentView.setForegroundColor(LevelColor.toColor(user.getLevel().getNameColor()));
            // A square a third of the device width wide; for example, a 1080-pixel-wide device
            // gives a 360×360 view.
            int width = App.getDeviceWidth() / 3;
            int height = App.getDeviceWidth() / 3;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            percentView.setLayoutParams(layoutParams);
            percentLayout.addView(percentView);
        }
    }

    private void requestRank(final User user) {
        mStates.add("requestRank");
        RequestExecutor.executeJSON(
                URLFactory.create(URLFactory.URL.USER_RANK, "user_id", user.getId()),
                new ResponseAdapter<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UserRank userRank = ResponseDataManager.dataToObject(response, UserRank.class);
                        // Shows the rounded percentile from the rank response.
                        findTextViewById(R.id.rankTextView).setText(String.valueOf(userRank.getAllPercentRound()));
                    }

                    @Override
                    public void onEndResponse() {
                        super.onEndResponse();
                        mStates.notify("requestRank");
                    }
                });

    }

    /**
     * Reads the count from the User object, with no network call and no States key.
     */
    private void requestTotalLights(final User user) {
        TextView lightsCountTextView = findTextViewById(R.id.lightsCountTextView);
        int userLights = user.getLights();
        // Seven-digit totals such as 1,000,000 shrink to 20sp so the longer grouped number fits.
        if (userLights >= 1000000)
            lightsCountTextView.setTextSize(20f);
        lightsCountTextView.setText(mDecimalFormatter.format(userLights));
    }

    private void requestSupportingAndSupporters(User user) {
        mStates.add("requestSupportingAndSupporters");
        RequestExecutor.executeJSON(
                URLFactory.create(URLFactory.URL.USER_ALLIANCES_COUNT, "user_id", user.getId()),
                new ResponseAdapter<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AlliancesCount alliancesCount = ResponseDataManager.dataToObject(response, AlliancesCount.class);
                        findTextViewById(R.id.supportersTextView).setText(mDecimalFormatter.format(alliancesCount.getSupporters()));
                        findTextViewById(R.id.supportingTextView).setText(mDecimalFormatter.format(alliancesCount.getSupporting()));
                    }

                    @Override
                    public void onEndResponse() {
                        super.onEndResponse();
                        mStates.notify("requestSupportingAndSupporters");
                    }
                });
    }

    private void requestDays(User user) {
        // Shows the account age in days with a plus sign; 1500 days becomes "+1,500".
        findTextViewById(R.id.daysTextView).setText("+" + mDecimalFormatter.format(user.getDate().toDays()));
    }

    private void requestStories(User user) {
        mStates.add("requestStories");
        RequestExecutor.executeJSON(
                URLFactory.create(URLFactory.URL.STORY_COUNT, "user_id", user.getId()),
                new ResponseAdapter<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response body holds only a number, read with toLong and then grouped
                        // by the shared formatter.
                        long totalStoryCount = ResponseDataManager.toLong(response);
                        findTextViewById(R.id.storyCountTextView).setText(mDecimalFormatter.format(totalStoryCount));
                    }

                    @Override
                    public void onEndResponse() {
                        super.onEndResponse();
                        mStates.notify("requestStories");
                    }
                }
        );
    }

    private void requestMission(User user) {
        mStates.add("requestMission");
        RequestExecutor.executeJSON(
                URLFactory.create(URLFactory.URL.MISSION_COUNT, "user_id", user.getId()),
                new ResponseAdapter<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        long totalMissionCount = ResponseDataManager.toLong(response);
                        // Unlike the story count, this number is shown without digit grouping.
                        findTextViewById(R.id.missionCountTextView).setText(String.valueOf(totalMissionCount));
                    }

                    @Override
                    public void onEndResponse() {
                        super.onEndResponse();
                        mStates.notify("requestMission");
                    }
                }
        );
    }

    private void requestBadges(User user) {
        mStates.add("requestBadges");
        RequestExecutor.executeJSON(
                URLFactory.create(URLFactory.URL.USER_BADGE_COUNT, "user_id", user.getId()),
                new ResponseAdapter<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        long totalBadgeCount = ResponseDataManager.toLong(response);
                        // Shown ungrouped as well, using String.valueOf.
                        findTextViewById(R.id.badgeCountTextView).setText(String.valueOf(totalBadgeCount));
                    }

                    @Override
                    public void onEndResponse() {
                        super.onEndResponse();
                        // Every request notifies its key from onEndResponse.
                        mStates.notify("requestBadges");
                    }
                }
        );
    }
}
