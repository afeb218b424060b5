/*
 * Holds a story's badge part, a frame layout that is also its root view, plus the user-level image
 * inside it. Click listeners and clickability go to both views, while build and background changes
 * have no effect.
 */
package com.norsaro.lightup.view.story.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.model.Story;

public class BadgeViewHolder extends AbstractStoryHolder {

    private FrameLayout mBadgeLayout;
    private ImageView mBadgeImageView;

    BadgeViewHolder(View view) {
        super(view);
        this.mBadgeLayout = findViewById(R.id.badgeLayout, FrameLayout.class);
        this.mBadgeImageView = findViewById(R.id.userLevelImageView, ImageView.class);
        setRootView(mBadgeLayout);

    }

    /**
     * Empty, so the badge views keep what the layout defines for every story.
     */
    @Override
    public void build(Story story) {
    }

    @Override
    public void setClickable(boolean clickable) {
        mBadgeLayout.setClickable(clickable);
        mBadgeImageView.setClickable(clickable);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        mBadgeLayout.setOnClickListener(listener);
        mBadgeImageView.setOnClickListener(listener);
    }

    /**
     * Empty, so any background resource given to the badge part is ignored.
     */
    @Override
    public void setBackgroundResource(int resId) {

    }
}
