package com.norsaro.lightup.main.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.model.CommonImageSet;
import com.norsaro.lightup.net.ImageLoader;

public class NewBadgePopUpDialog extends PopUpDialog {
    public static enum TYPE {
        MISSION,
        EXCHANGE
    }

    private String mReward;
    private String mSponsor;
    private CommonImageSet mImage;
    private ImageLoader.Options mImageOptions;

    private LinearLayout mMainLayout;
    private ImageView mImageView;
    private TextView mRewardTextView;
    private TextView mSponsorTextView;

    @Override
    public int resource() {
        return R.layout.dialog_new_badge;
    }

    public NewBadgePopUpDialog(final Context context, final TYPE type) {
        super(context);
        switch (type) {
            case MISSION:
                mReward = getContext().getResources().getString(R.string.dialog_mission_accomplished);
                break;
            case EXCHANGE:
                mReward = getContext().getResources().getString(R.string.dialog_donation_completed);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        mMainLayout = (LinearLayout) findViewById(R.id.dialogMainLayout);
        mImageView = (ImageView) findViewById(R.id.dialogBadgeImageView);
        mRewardTextView = (TextView) findViewById(R.id.dialogRewardTextView);
        mSponsorTextView = (TextView) findViewById(R.id.dialogSponsorTextView);

        setImage(mImage, mImageOptions);
        setReward(mReward);
        setSponsor(mSponsor);
    }

    @Override
    public void setImage(final CommonImageSet image, final ImageLoader.Options options) {
        mImage = image;
        mImageOptions = options;
        if (mImageView != null && mImage != null && mImageOptions != null) {
            ImageLoader.get(mImageView, mImage, options);
            mImageView.setVisibility(View.VISIBLE);
        }
    }

    public void setReward(final int resId) {
        setReward(getContext().getResources().getString(resId));
    }

    public void setReward(final String reward) {
        mReward = reward;
        if (mRewardTextView != null) {
            mRewardTextView.setText(mReward);
        }
    }

    public void setSponsor(final String sponsor) {
        mSponsor = sponsor;
        if (mSponsorTextView != null) {
            mSponsorTextView.setText(getContext().getResources().getString(R.string.format_dialog_sponsor, mSponsor));
        }
    }
}
