/*
 * Shows one donation in detail and lets the user spend lights on it. The screen has a photo pager
 * with page markers and arrows, the donation's texts and the current balance. The arguments
 * "donation" and "lights_available" seed the state. The exchange button checks the balance, shows
 * a progress dialog and posts DONATION_POST. On success it lowers the balance, writes it back into
 * the arguments, raises the stored user's used lights, saves the user and shows a result dialog.
 * On back it saves the user again if it changed and reports the balance to the host, which must
 * implement OnLightsAvailableCallback.
 */
package com.norsaro.lightup.main.menu.exchange;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppFragment;
import com.norsaro.lightup.database.service.UserService;
import com.norsaro.lightup.main.dialog.MissionPopUpDialog;
import com.norsaro.lightup.main.dialog.NewBadgePopUpDialog;
import com.norsaro.lightup.main.dialog.PopUpDialog;
import com.norsaro.lightup.model.CommonImageSet;
import com.norsaro.lightup.model.Donation;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.UserDonation;
import com.norsaro.lightup.net.ImageLoader;
import com.norsaro.lightup.net.ResponseDataManager;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.RequestExecutor;
import com.norsaro.lightup.net.volley.ResponseAdapter;
import com.norsaro.lightup.util.DimensionUtil;
import com.norsaro.lightup.view.MarkerLayout;
import com.norsaro.lightup.view.ProgressDialogFragment;
import com.norsaro.lightup.view.ViewPagerAdapter;
import com.norsaro.lightup.view.ViewPagerCustomDuration;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONObject;

public class ExchangeDetailFragment extends AppFragment<Donation> {

    private Donation mDonation;
    /**
     * Balance shown on screen; it starts from the "lights_available" argument and drops by the
     * price after each successful exchange.
     */
    private long mLightsAvailable;

    public interface OnLightsAvailableCallback {
        public void onLightsAvailable(long lightsAvailable);
    }

    /**
     * The host activity, cast and stored in onAttach; it receives the balance on back.
     */
    private OnLightsAvailableCallback mOnLightsAvailableCallback;

    private ViewPagerCustomDuration mExchangeImageViewPager;
    private MarkerLayout mMarkerLayout;
    private ImageView mLeftArrowImageView;
    private ImageView mRightArrowImageView;
    /**
     * A new one is made on each accepted exchange click and dismissed in onEndResponse.
     */
    private ProgressDialogFragment mProgressDialogFragment;

    private UserService mUserService;
    private User mUser;
    /**
     * Set after a successful exchange so onBackPressed saves the user once more; it is cleared
     * after that save.
     */
    private boolean isUserInfoChanged = false;


    @Override
    public int resource() {
        return R.layout.fragment_exchange_detail;
    }

    @Override
    public void onViewCreated() {
        // The "donation" parcelable must be in the arguments; ExchangeFragment puts it there
        // before launching this screen.
        mDonation = getArguments().getParcelable("donation");

        mExchangeImageViewPager = findViewById(R.id.exchangeImageViewPager, ViewPagerCustomDuration.class);
        mMarkerLayout = findViewById(R.id.markerLayout, MarkerLayout.class);
        mLeftArrowImageView = findViewById(R.id.leftArrowImageView, ImageView.class);
        mRightArrowImageView = findViewById(R.id.rightArrowImageView, ImageView.class);
        initExchangeImageViewPager(mDonation);

        findTextViewById(R.id.exchangeTitleTextView).setText(mDonation.getTitle().toUpperCase());
        findTextViewById(R.id.problemTextView).setText(mDonation.getProblemDescription());
        findTextViewById(R.id.youTextView).setText(mDonation.getYouDescription());
        TextView lightsAfterTextView = findViewById(R.id.lightsAfterTextView, TextView.class);
        // Shows the price as a cost, e.g. a price of 50 gives "-50".
        lightsAfterTextView.setText("-" + mDonation.getPrice());
        findViewById(R.id.exchangeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is only sent when the balance covers the price: with 40 lights and a
                // price of 50 only the message dialog appears, while 50 against 50 goes ahead.
                if (mLightsAvailable < mDonation.getPrice()) {
                    onCreateDialog(getString(R.string.msg_not_enough_lights));
                } else {
                    mProgressDialogFragment = new ProgressDialogFragment();
                    mProgressDialogFragment.show(getChildFragmentManager(), "dialog");
                    Donation donation = getArguments().getParcelable("donation");
                    request(donation.getId());
                }
            }
        });

        // Bundle.getLong gives 0 when the key is missing, so without a passed balance any positive
        // price is refused.
        setLightsAvailable(getArguments().getLong("lights_available"));
        updateText(mLightsAvailable, mDonation.getPrice());

        mUserService = new UserService();
        // The user is read once here and then changed in place after each successful exchange.
        mUser = mUserService.get();
    }

    /**
     * The markers and arrows are sized from the photo count before the pager gets its adapter and
     * pages.
     */
    private void initExchangeImageViewPager(Donation donation) {
        int size = donation.getPhotos().size();

        initMarkerLayout(size);
        initArrows(size);

        mExchangeImageViewPager.setScrollDurationFactor(2D);
        mExchangeImageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Uses the marker count, which equals the photo count whenever there is at least
                // one photo, because markers are only added then.
                int size = mMarkerLayout.size();

                // Lights the marker of the selected page and turns every other one off, so exactly
                // one marker is on.
                for (int i = 0; i < size; i++) {
                    if (i == position) {
                        mMarkerLayout.on(position);
                    } else {
                        mMarkerLayout.off(i);
                    }
                }
                setArrowVisibility(size, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        setPhotos(mExchangeImageViewPager, donation);
    }

    private void initMarkerLayout(int photoSize) {
        // With no photos no markers are added, and onPageSelected then loops zero times.
        if (photoSize > 0) {
            List<ImageView> markerImageViews = MarkerLayout.makeImageViews(getActivity(), photoSize);
            mMarkerLayout.addAll(markerImageViews);
        }
    }

    private void initArrows(int photoSize) {
        // The right arrow is only made visible with two or more photos; this method leaves the
        // left arrow's visibility to the layout until a page is selected.
        if (photoSize > 1) {
            mRightArrowImageView.setVisibility(View.VISIBLE);
        }

        mLeftArrowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mExchangeImageViewPager.getCurrentItem() - 1;
                // Stops at the first page, so tapping left on page 0 does nothing.
                if (position >= 0) {
                    mExchangeImageViewPager.setCurrentItem(position);
                }
            }
        });

        mRightArrowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mExchangeImageViewPager.getCurrentItem() + 1;
                if (position <= mExchangeImageViewPager.getAdapter().getCount()) {
                    mExchangeImageViewPager.setCurrentItem(position);
                }
            }
        });
    }

    /**
     * With 3 photos: position 0 hides left and shows right, position 2 shows left and hides right,
     * and position 1 shows both. With fewer than two photos nothing is changed.
     */
    private void setArrowVisibility(int photoSize, int position) {
        if (photoSize >= 2) {
            if (position == 0) {
                mLeftArrowImageView.setVisibility(View.GONE);
                mRightArrowImageView.setVisibility(View.VISIBLE);
            } else if (position == photoSize - 1) {
                mLeftArrowImageView.setVisibility(View.VISIBLE);
                mRightArrowImageView.setVisibility(View.GONE);
            } else {
                mLeftArrowImageView.setVisibility(View.VISIBLE);
                mRightArrowImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Makes one non-focusable, non-clickable ImageView per photo, in list order, and hands the
     * views and photos together to ImageLoader.get. Images are loaded at original size,
     * fit-centered and not rounded.
     */
    private void setPhotos(ViewPager viewPager, Donation donation) {
        List<CommonImageSet> imageList = donation.getPhotos();
        ImageLoader.Options imageOptions = new ImageLoader.Options();

        imageOptions.type = ImageLoader.ImageSizeType.ORIGINAL;
        imageOptions.scaleType = ImageView.ScaleType.FIT_CENTER;
        imageOptions.isRounded = false;

        List<ImageView> imageViewList = Lists.newArrayList();
        for (int i = 0; i < imageList.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setFocusable(false);
            imageView.setClickable(false);
            imageViewList.add(imageView);
        }

        ViewPagerAdapter<ImageView> viewPagerAdapter = new ViewPagerAdapter<ImageView>(imageViewList);
        ImageLoader.get(imageViewList, imageList, imageOptions);
        // The adapter holds exactly imageList.size() pages, the same count that initMarkerLayout
        // and initArrows used.
        viewPager.setAdapter(viewPagerAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement OnLightsAvailableCallback; any other activity makes this cast
        // fail when the fragment is attached.
        try {
            mOnLightsAvailableCallback = (OnLightsAvailableCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("");
        }
    }

    private void request(long donationId) {
        // Posts to the DONATION_POST URL with the donation's id as "donation_id"; the balance only
        // changes in onResponse.
        RequestExecutor.executeJSON(URLFactory.create(URLFactory.URL.DONATION_POST, "donation_id", donationId), new ResponseAdapter<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply is parsed first because the result dialog below needs it.
                UserDonation userDonation = ResponseDataManager.dataToObject(response, UserDonation.class);
                // E.g. 120 lights and a price of 50 leave 70.
                mLightsAvailable -= mDonation.getPrice();
                getArguments().putLong("lights_available", mLightsAvailable); // what a screen made anew starts from
                updateText(mLightsAvailable, mDonation.getPrice());
                onCreateDialog(userDonation);
                // Used lights grow by the same price, e.g. from 30 to 80, keeping the stored user
                // in step with the lowered balance.
                mUser.setUsedLights(mUser.getUsedLights() + mDonation.getPrice());
                isUserInfoChanged = true;
                mUserService.save(mUser); // not only on back: a screen made anew reads the user again
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the base fragment's error data in the plain app-name dialog.
                onCreateDialog(getErrorData());
            }

            @Override
            public void onEndResponse() {
                // Closes the progress dialog opened by the exchange click.
                mProgressDialogFragment.dismiss();
            }
        });
    }

    /**
     * A first exchange (count 1) of a donation that has a badge gets the badge dialog, with a
     * rounded 180 by 180 dp image. Any other case gets the mission dialog, with the first photo at
     * 305 by 195 dp and the first logo at 305 by 75 dp. Both need their lists to be non-empty.
     */
    private void onCreateDialog(UserDonation userDonation) {
        PopUpDialog dialog;
        Donation donation = userDonation.getDonation();
        int count = userDonation.getCount();

        if (count == 1 && donation.getBadge() != null) {
            dialog = new NewBadgePopUpDialog(getActivity(), NewBadgePopUpDialog.TYPE.EXCHANGE);

            CommonImageSet badge = donation.getBadge().getPhoto();
            dialog.setTitle(R.string.dialog_new_badge);
            dialog.setMessage("\"" + donation.getTitle() + "\"");
            dialog.setImage(badge, getImageOptions(180, 180, true));
            ((NewBadgePopUpDialog) dialog).setSponsor(donation.getCompany());
        } else {
            dialog = new MissionPopUpDialog(getActivity());

            CommonImageSet sponsorImage = donation.getPhotos().get(0);
            CommonImageSet logoImage = donation.getLogos().get(0);

            String message = userDonation.getSingleMessage();
            // Keeps only the first sentence: "Thanks. You helped." becomes "Thanks.", and a
            // message with no period, such as "Thanks", becomes "Thanks.".
            message = message.split("\\.")[0] + ".";

            dialog.setTitle(message);
            dialog.setImage(sponsorImage, getImageOptions(305, 195, false));
            ((MissionPopUpDialog) dialog).setLogoImage(logoImage, getImageOptions(305, 75, false));
            ((MissionPopUpDialog) dialog).setSponsor(donation.getCompany());
        }

        dialog.show();
    }

    /**
     * Builds options for an original-size, fit-centered image; the dp sizes are turned into pixels
     * through DimensionUtil and truncated to int.
     */
    private ImageLoader.Options getImageOptions(int outWidthDp, int outHeightDp, boolean isRounded) {
        ImageLoader.Options imageOptions = new ImageLoader.Options();
        imageOptions.type = ImageLoader.ImageSizeType.ORIGINAL;
        imageOptions.isRounded = isRounded;
        imageOptions.outWidth = (int) DimensionUtil.dpToPx(getResources(), outWidthDp);
        imageOptions.outHeight = (int) DimensionUtil.dpToPx(getResources(), outHeightDp);
        imageOptions.scaleType = ImageView.ScaleType.FIT_CENTER;

        return imageOptions;
    }

    /**
     * Plain dialog titled with the app name; it is used for the not-enough-lights message and for
     * request errors.
     */
    private void onCreateDialog(String message) {
        PopUpDialog popUpDialog = new PopUpDialog(getActivity());
        popUpDialog.setTitle(R.string.app_name);
        popUpDialog.setMessage(message);
        popUpDialog.show();
    }

    private TextView findTextViewById(int id) {
        return findViewById(id, TextView.class);
    }

    private String getLightsUpperCase() {
        return getString(R.string.lights).toUpperCase();
    }

    private void setLightsAvailable(long lightsAvailable) {
        mLightsAvailable = lightsAvailable;
    }

    private void updateText(long lightsAvailable, int price) {
        TextView lightsAvailableText = findViewById(R.id.lightsAvailableTextView, TextView.class);
        // Writes the balance as a plain decimal, e.g. 70 becomes "70".
        lightsAvailableText.setText(String.format("%d", lightsAvailable));
    }

    /**
     * The user is saved again only after an exchange; save errors are printed and swallowed, so
     * back navigation still goes on. The balance is then reported to the host before the base
     * decision is returned, which lets the activity put the fresh value into its result.
     */
    @Override
    public BackPressed onBackPressed() {
        if (isUserInfoChanged) {
            try {
                mUserService.save(mUser);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so a second back press doesn't save again.
            isUserInfoChanged = false;
        }

        if (mOnLightsAvailableCallback != null) {
            mOnLightsAvailableCallback.onLightsAvailable(mLightsAvailable);
        }

        return super.onBackPressed();
    }
}
