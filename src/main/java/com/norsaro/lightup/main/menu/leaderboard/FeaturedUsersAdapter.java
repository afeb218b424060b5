/*
 * Shows featured users in a grid and filters them by name. Each row is filled from the user's
 * photo, name, hero name and support state. getFilter works on the list last given to resetList
 * and adds the matches to the adapter. resetList must be called before any filtering, because
 * mOriginalList starts out null.
 */
package com.norsaro.lightup.main.menu.leaderboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppAdapter;
import com.norsaro.lightup.model.FeaturedUser;
import com.norsaro.lightup.model.helper.UserHelper;

import java.util.ArrayList;
import java.util.List;

public class FeaturedUsersAdapter extends AppAdapter<FeaturedUser, FeaturedUsersAdapter.FeaturedViewHolder> {

    /**
     * This is the unfiltered source list. It is set by resetList and read by performFiltering, and
     * it stays null until resetList is called.
     */
    private List<FeaturedUser> mOriginalList;

    public FeaturedUsersAdapter(Context context) {
        super(context);
    }

    @Override
    public int resource() {
        return R.layout.adapter_featured;
    }

    @Override
    public FeaturedViewHolder createViewHolder(View convertView) {
        return new FeaturedViewHolder(convertView);
    }

    @Override
    public void setViewHolder(FeaturedViewHolder holder, FeaturedUser featuredUser,
                              int position, ViewGroup parent) {
        UserHelper userHelper = UserHelper.getInstance(featuredUser.getUser());
        userHelper.setPhotoFromImageView(getContext(), holder.mUserImageView);
        userHelper.setNameLeaderBoard(holder.mNameTextView);
        userHelper.isSupportedByMe(getContext(), holder.mSupportButton);
        userHelper.setHeroName(holder.mHeroTextView);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Adds the results to the items already in the adapter. The results are either the
                // filtered list or, for an empty constraint, the whole source list.
                addAll((List<FeaturedUser>) results.values);

                // When nothing matches, the data is marked invalid rather than changed.
                if (results.count == 0) {
                    notifyDataSetInvalidated();
                } else {
                    notifyDataSetChanged();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null or empty constraint matches everyone and returns the source list object
                // itself.
                if (constraint != null && constraint.length() != 0) {

                    // Keep users whose first name or hero name starts with the constraint.
                    List<FeaturedUser> filteredList = new ArrayList<>();
                    for (FeaturedUser featuredUser : mOriginalList) {
                        String first_name = featuredUser.getUser().getFirstName();
                        String hero_name = featuredUser.getUser().getHeroName();
                        // This is a case-insensitive prefix match on either name. A constraint of
                        // "al" keeps a user whose first name or hero name starts with "AL" in any
                        // case, such as "Alpha", but not "Valor". Both names must be non-null.
                        if (first_name.toUpperCase().startsWith(constraint.toString().toUpperCase()) || hero_name.toUpperCase().startsWith(constraint.toString().toUpperCase())) {
                            filteredList.add(featuredUser);
                        }
                    }
                    filterResults.values = filteredList;
                    filterResults.count = filteredList.size();
                } else {
                    filterResults.values = mOriginalList;
                    filterResults.count = mOriginalList.size();
                }

                return filterResults;
            }
        };
    }

    /**
     * Only replaces the filter source; the items currently shown are left as they are.
     */
    public void resetList(List<FeaturedUser> featuredUserList) {
        mOriginalList = featuredUserList;
    }

    /**
     * Holds the row views, looked up once per row. The fields are private, but the enclosing
     * adapter reads them directly.
     */
    public static final class FeaturedViewHolder {

        private final ImageView mUserImageView;
        private final TextView mNameTextView;
        private final TextView mHeroTextView;
        private final ImageButton mSupportButton;

        private FeaturedViewHolder(View view) {
            mUserImageView = ImageView.class.cast(view.findViewById(R.id.userImageView));
            mNameTextView = TextView.class.cast(view.findViewById(R.id.nameTextView));
            mHeroTextView = TextView.class.cast(view.findViewById(R.id.heroTextView));
            mSupportButton = ImageButton.class.cast(view.findViewById(R.id.supportButton));
        }

    }

}
