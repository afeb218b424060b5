package com.norsaro.lightup.main.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.model.CommonImageSet;
import com.norsaro.lightup.net.ImageLoader;

public class MissionPopUpDialog extends PopUpDialog {
    private String mSponsor;
    private CommonImageSet mImage;
    private ImageLoader.Options mImageOptions;
    private CommonImageSet mLogoImage;
    private ImageLoader.Options mLogoImageOptions;

    private LinearLayout mMainLayout;
    private ImageView mImageView;
    private ImageView mLogoImageView;
    private TextView mSponsorTextView;

    @Override
    public int resource() {
        return R.layout.dialog_mission;
    }

    public MissionPopUpDialog(final Context context) {
        super(context);
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        mMainLayout = (LinearLayout) findViewById(R.id.dialogMainLayout);
        mImageView = (ImageView) findViewById(R.id.dialogMissionImageView);
        mLogoImageView = (ImageView) findViewById(R.id.dialogLogoImageView);
        mSponsorTextView = (TextView) findViewById(R.id.dialogSponsorTextView);

        setImage(mImage, mImageOptions);
        setLogoImage(mLogoImage, mLogoImageOptions);
        setSponsor(mSponsor);
    }

    @Override
    public void setImage(final CommonImageSet image, final ImageLoader.Options options) {
        mImage = image;
        mImageOptions = options;
        if (mImageView != null && mImage != null && mImageOptions != null) {
            ImageLoader.get(mImageView, mImage, options);
        }
    }

    public void setLogoImage(final CommonImageSet image, final ImageLoader.Options options) {
        mLogoImage = image;
        mLogoImageOptions = options;
        if (mLogoImageView != null && mLogoImage != null && mLogoImageOptions != null) {
            ImageLoader.get(mLogoImageView, mLogoImage, options);
        }
    }

    public void setSponsor(final String sponsor) {
        mSponsor = sponsor;
        if (mSponsorTextView != null) {
            mSponsorTextView.setText(getContext().getResources().getString(R.string.format_dialog_sponsor, mSponsor));
        }
    }
}
