/*
 * Binds User objects to alliance rows and supports name filtering. Every bind rebuilds the photo,
 * names, level image and support button, because no id guard is kept. The unfiltered list must
 * first be handed in through resetList. getFilter then matches the typed prefix, ignoring case,
 * against each user's first name or hero name on a background thread. The matches are passed to
 * addAll on the UI thread.
 */
package com.norsaro.lightup.main.menu.alliance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.AppEndlessAdapter;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.helper.UserHelper;

import java.util.ArrayList;
import java.util.List;

public class SuggestedAdapter extends AppEndlessAdapter<User, SuggestedAdapter.ViewHolder> {

    /**
     * Unfiltered source list for the filter, set only through resetList. It must be set before
     * filtering runs, since performFiltering reads its size and contents.
     */
    private List<User> mOriginalList;

    public SuggestedAdapter(final Context context) {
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
    public void setViewHolder(final ViewHolder viewHolder, final User item,
                              final int position, final ViewGroup parent) {
        // Rebinds every field on each call, unlike AllianceAdapter, which skips unchanged rows.
        final UserHelper userHelper = UserHelper.getInstance(item);

        userHelper.setPhotoFromImageView(getContext(),viewHolder.mUserImageView);
        userHelper.setNameShort(viewHolder.nameTextView);
        userHelper.setHeroName(viewHolder.heroTextView);
        userHelper.setLevelImageFromImageView(viewHolder.mUserLevelImageView);
        userHelper.isSupportedByMe(getContext(), viewHolder.mSupportButton);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Hands the filtered users to the base adapter's addAll.
                addAll((List<User>) results.values);

                // An empty result invalidates the data set. Otherwise listeners get an ordinary
                // change notification.
                if (results.count == 0) {
                    notifyDataSetInvalidated();
                } else {
                    notifyDataSetChanged();
                }

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                final FilterResults results = new FilterResults();
                // A null or empty constraint returns the whole source list, for example clearing
                // the search text.
                if (constraint == null || constraint.length() == 0) {
                    results.values = mOriginalList;
                    results.count = mOriginalList.size();
                } else {
                    List<User> filteredList = new ArrayList<User>();
                    for (User user : mOriginalList) {
                        final String name = user.getFirstName();
                        final String hero = user.getHeroName();
                        // Case-insensitive prefix test on either name. For example, "an" keeps a
                        // user named "Anna" or one whose hero name is "Angel", but not "Diana".
                        if (name.toUpperCase().startsWith(constraint.toString().toUpperCase())
                                || hero.toUpperCase().startsWith(constraint.toString().toUpperCase())) {
                            filteredList.add(user);
                        }
                    }
                    results.values = filteredList;
                    results.count = filteredList.size();
                }
                return results;
            }

        };
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show up in
     * future filtering.
     */
    public void resetList(final List<User> list) {
        mOriginalList = list;
    }

    public static class ViewHolder {

        public final View mView;
        public final ImageView mUserImageView;
        public final TextView nameTextView;
        public final TextView heroTextView;
        public final ImageView mUserLevelImageView;
        public final ImageButton mSupportButton;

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
