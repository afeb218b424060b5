/*
 * Binds Support records to rows of a list that loads more items as it scrolls. Each row shows the
 * other party's photo, short name, hero name and level image, plus a support button. A ViewHolder
 * remembers the id of the last record it showed, so profile fields are rebuilt only when a
 * recycled row receives a different record. The support button is refreshed on every bind.
 */
package com.norsaro.lightup.main.menu.alliance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppEndlessAdapter;
import com.norsaro.lightup.model.Support;
import com.norsaro.lightup.model.helper.UserHelper;

public class AllianceAdapter extends AppEndlessAdapter<Support, AllianceAdapter.ViewHolder> {

    public AllianceAdapter(final Context context) {
        super(context);
    }

    @Override
    public int resource() {
        return R.layout.adapter_alliance;
    }

    @Override
    public ViewHolder createViewHolder(final View view) {
        return new ViewHolder(view);
    }

    @Override
    public void setViewHolder(final ViewHolder viewHolder, final Support item,
                              final int position, final ViewGroup parent) {
        final UserHelper userHelper;
        // Shows the recipient when one is set, and otherwise falls back to the sender.
        if (item.getToUser() == null) {
            userHelper = UserHelper.getInstance(item.getFromUser());
        } else {
            userHelper = UserHelper.getInstance(item.getToUser());
        }

        // Skips reloading photo, names and level when this recycled row already shows the same
        // record, which avoids redundant image loads during scrolling.
        if (viewHolder.mId != item.getId()) {
            userHelper.setPhotoFromImageView(getContext(), viewHolder.mUserImageView);
            userHelper.setNameShort(viewHolder.nameTextView);
            userHelper.setHeroName(viewHolder.heroTextView);
            userHelper.setLevelImageFromImageView(viewHolder.mUserLevelImageView);
            viewHolder.mId = item.getId();
        }

        // Runs on every bind, outside the id check, so the button reflects the current support
        // state even for an unchanged record.
        userHelper.isSupportedByMe(getContext(), viewHolder.mSupportButton);
    }

    public static class ViewHolder {

        public final View mView;
        public final ImageView mUserImageView;
        public final TextView nameTextView;
        public final TextView heroTextView;
        public final ImageView mUserLevelImageView;
        public final ImageButton mSupportButton;
        /**
         * Id of the Support record last bound into this row. It starts at 0 and is compared in
         * setViewHolder.
         */
        public long mId;

        private ViewHolder(View view) {
            mView = view.findViewById(R.id.adapterLayout);
            mUserImageView = (ImageView) view.findViewById(R.id.userImageView);
            nameTextView = (TextView) view.findViewById(R.id.nameTextView);
            heroTextView = (TextView) view.findViewById(R.id.heroTextView);
            mUserLevelImageView = (ImageView) view.findViewById(R.id.userLevelImageView);
            mSupportButton = (ImageButton) view.findViewById(R.id.supportButton);
        }
    }
}
