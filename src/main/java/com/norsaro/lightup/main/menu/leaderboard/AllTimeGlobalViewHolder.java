/*
 * Holds the views of one leaderboard row and fills them from a user and a rank number. It serves
 * both the list rows and the header row built by the fragment.
 */
package com.norsaro.lightup.main.menu.leaderboard;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.helper.UserHelper;

public final class AllTimeGlobalViewHolder {

    private final View mView;
    private final TextView mIndexTextView;
    private final ImageView mUserImageView;
    private final TextView mNameTextView;
    private final TextView mHeroTextView;
    private final ImageView mUserLevelImageView;
    private final TextView mLightTextView;


    AllTimeGlobalViewHolder(View view) {
        // The view exposed by getView is the adapterLayout child, not the view passed in.
        mView = view.findViewById(R.id.adapterLayout);
        mIndexTextView = TextView.class.cast(view.findViewById(R.id.indexTextView));
        mUserImageView = ImageView.class.cast(view.findViewById(R.id.userImageView));
        mNameTextView =TextView.class.cast(view.findViewById(R.id.nameTextView));
        mHeroTextView = TextView.class.cast(view.findViewById(R.id.heroTextView));
        mUserLevelImageView = ImageView.class.cast(view.findViewById(R.id.userLevelImageView));
        mLightTextView = TextView.class.cast(view.findViewById(R.id.lightUpsSizeTextView));
    }

    public View getView() {
        return mView;
    }

    public void setRank(Context context, User user, int index) {
        // With a null user only the rank number is set. The photo, name, level, hero and lights
        // views keep whatever they showed before, which matters when a row view is reused.
        if (user != null) {
            UserHelper userHelper = UserHelper.getInstance(user);
            userHelper.setPhotoFromImageView(context, mUserImageView);
            userHelper.setNameLeaderBoard(mNameTextView);
            userHelper.setLevelImageFromImageView(mUserLevelImageView);
            userHelper.setHeroName(mHeroTextView);

            mLightTextView.setText(context.getString(R.string.format_lights, user.getLights()));
        }

        // index goes through the format_rank string, whether it is a list rank or the overall rank
        // shown in the header.
        mIndexTextView.setText(context.getString(R.string.format_rank, index));
    }

}
