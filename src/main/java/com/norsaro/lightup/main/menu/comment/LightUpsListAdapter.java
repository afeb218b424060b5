/*
 * Lists the users who gave a light, using the alliance row layout with its support button hidden.
 * AppAdapter inflates resource(), makes a holder through createViewHolder and calls setViewHolder
 * for each row. The holder remembers which user id it last showed and skips rebinding when the
 * same user comes back.
 */
package com.norsaro.lightup.main.menu.comment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppAdapter;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.helper.UserHelper;

public class LightUpsListAdapter extends AppAdapter<User, LightUpsListAdapter.ViewHolder> {
    
    public LightUpsListAdapter(Context context) {
        super(context);
    }
    
    /**
     * A row's id is the user's server id, not its position in the list.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }
    
    @Override
    public int resource() {
        return R.layout.adapter_alliance;
    }
    
    @Override
    public ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }
    
    @Override
    public void setViewHolder(ViewHolder viewHolder, final User user, int position, final ViewGroup parent) {
        UserHelper userHelper = UserHelper.getInstance(user);
        // A repeat bind of the same user skips reloading the photo, name, hero name and level
        // image. A new holder starts with mId at 0.
        if ( viewHolder.mId != user.getId()) {
            userHelper.setPhotoFromImageView(getContext(), viewHolder.mUserImageView);
            userHelper.setNameShort(viewHolder.nameTextView);
            userHelper.setHeroName(viewHolder.heroTextView);
            userHelper.setLevelImageFromImageView(viewHolder.mUserLevelImageView);
            viewHolder.mId = user.getId();
        }
    }
    
    public static class ViewHolder {
        public final ImageView mUserImageView;
        public final ImageView mUserLevelImageView;
        public final TextView nameTextView;
        public final TextView heroTextView;
        public final ImageButton mSupportButton;
        /**
         * mId holds the id of the user this row last showed; setViewHolder compares against it.
         */
        public long mId;
        
        public ViewHolder(View view) {
            mUserImageView = (ImageView) view.findViewById(R.id.userImageView);
            nameTextView = (TextView) view.findViewById(R.id.nameTextView);
            heroTextView = (TextView) view.findViewById(R.id.heroTextView);
            mUserLevelImageView = (ImageView) view.findViewById(R.id.userLevelImageView);
            mSupportButton = (ImageButton) view.findViewById(R.id.supportButton);
            // The layout is shared with another list, so the support button is hidden on every row
            // here.
            mSupportButton.setVisibility(View.GONE);
        }
    }
}
