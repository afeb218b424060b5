/*
 * Binds the author header of a story. The short and hero names come from the story, while the
 * avatar, level and base location come from the story's user. The level name is shown upper-cased
 * in the view named for time. Clickability and the click listener cover the avatar and both names,
 * but not the location or the level text.
 */
package com.norsaro.lightup.view.story.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.model.User;
import com.norsaro.lightup.model.helper.UserHelper;

public final class UserViewHolder extends AbstractStoryHolder {
    private final ImageView mUserImageView;
    private final TextView nameTextView;
    private final TextView heroTextView;
    private final TextView locationTextView;
    private final TextView timeTextView;

    UserViewHolder(final View view) {
        super(view);
        mUserImageView = findViewById(R.id.userImageView, ImageView.class);
        nameTextView = findViewById(R.id.nameTextView, TextView.class);
        heroTextView = findViewById(R.id.heroTextView, TextView.class);
        locationTextView = findViewById(R.id.locationTextView, TextView.class);
        timeTextView = findViewById(R.id.timeTextView, TextView.class);
        setRootView(findViewById(R.id.storyUserLayout));
        heroTextView.setTypeface(App.getTitleTypeface());
        nameTextView.setTypeface(App.getContentTypeface());
        timeTextView.setTypeface(App.getContentTypeface());
    }

    @Override
    public void build(final Story story) {
        // The story's user must not be null, and neither may the user's level, because the level
        // name is read directly.
        build(story, story.getUser());
    }

    private void build(final Story story, final User user) {
        UserHelper.getInstance(user).setPhotoFromImageView(null, mUserImageView);
        nameTextView.setText(story.getShortName());
        heroTextView.setText(story.getHeroName());
        // toUpperCase with no argument uses the default locale.
        timeTextView.setText(user.getLevel().getName().toUpperCase());

        buildLocation(user);
    }

    private void buildLocation(final User user) {
        // With no base location, the text is set to null. This clears any location left from an
        // earlier bind instead of keeping it.
        if (user.getBaseLocation() != null) {
            locationTextView.setText(user.getBaseLocation().getName());
        } else {
            locationTextView.setText(null);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        mUserImageView.setClickable(clickable);
        nameTextView.setClickable(clickable);
        heroTextView.setClickable(clickable);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        mUserImageView.setOnClickListener(listener);
        nameTextView.setOnClickListener(listener);
        heroTextView.setOnClickListener(listener);
    }

    @Override
    public void setBackgroundResource(final int backgroundResource) {
        getRootView().setBackgroundResource(backgroundResource);
    }
}
