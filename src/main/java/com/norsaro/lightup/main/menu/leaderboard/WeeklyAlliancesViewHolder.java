/*
 * Caches the child views of one leaderboard row, used for both adapter rows and the own-rank
 * header, and fills them from a User and a rank. mId holds the last user shown, so binding the
 * same user again refreshes the text fields without reloading the photo.
 */
package com.norsaro.lightup.main.menu.leaderboard;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.helper.UserHelper;

public final class WeeklyAlliancesViewHolder {

    private final View mView;
    private final TextView mIndexTextView;
    private final ImageView mUserImageView;
    private final ImageView mUserLevelImageView;
    private final TextView mNameTextView;
    private final TextView mHeroTextView;
    private final TextView mLightTextView;

    /**
     * Id of the user last bound; 0 until the first bind with a user.
     */
    private long mId;

    WeeklyAlliancesViewHolder(View view) {
        // mView is the adapterLayout child, not the view passed in.
        mView = view.findViewById(R.id.adapterLayout);

        mIndexTextView = (TextView) view.findViewById(R.id.indexTextView);
        mUserImageView = (ImageView) view.findViewById(R.id.userImageView);
        mUserLevelImageView = (ImageView) view.findViewById(R.id.userLevelImageView);

        mNameTextView = (TextView) view.findViewById(R.id.nameTextView);
        mHeroTextView = (TextView) view.findViewById(R.id.heroTextView);
        mLightTextView = (TextView) view.findViewById(R.id.lightUpsSizeTextView);
    }

    public View getView() {
        return mView;
    }

    public void setRank(Context context, User user, int rank) {
        // With a null user, only the rank text below is updated and the user fields keep their
        // earlier contents.
        if (user != null) {
            UserHelper helper = UserHelper.getInstance(user);

            // Only reload the photo when the holder shows a different user
            if (mId != user.getId()) {
                helper.setPhotoFromImageView(context, mUserImageView);
                mId = user.getId();
            }

            helper.setNameLeaderBoard(mNameTextView);
            helper.setLevelImageFromImageView(mUserLevelImageView);
            helper.setHeroName(mHeroTextView);
            // Shows the user's weekly lights through the format_lights string.
            mLightTextView.setText(
                    context.getString(R.string.format_lights, user.getWeeklyLights())
            );
        }

        // The rank is set on every call, even when the user is null.
        mIndexTextView.setText(context.getString(R.string.format_rank, rank));
    }
}
