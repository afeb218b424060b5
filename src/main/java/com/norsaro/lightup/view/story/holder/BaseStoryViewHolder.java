/*
 * Gathers, from one inflated story layout, the more image and six part holders, each built over
 * the same root view. StoryView creates one instance in onViewCreated and hands it to every part
 * view. @Data also supplies equals, hashCode and toString over the seven final fields.
 */
package com.norsaro.lightup.view.story.holder;

import android.view.View;
import android.widget.ImageView;

import com.norsaro.lightup.R;

import lombok.Data;

@Data
public final class BaseStoryViewHolder {

    private final ImageView mMoreImageView;

    private final UserViewHolder mUserViewHolder;
    private final ContentViewHolder mContentViewHolder;
    private final LightUpsViewHolder mLightUpsViewHolder;
    private final CommentViewHolder mCommentViewHolder;
    private final KeywordsViewHolder mKeywordsViewHolder;
    private final BadgeViewHolder mBadgeViewHolder;

    /**
     * Every holder is created eagerly, and CommentViewHolder and BadgeViewHolder look up their
     * widgets in their constructors, so the layout must already be inflated.
     */
    public BaseStoryViewHolder(View view) {
        // A missing moreImageView leaves null here, and StoryView's initMore and listener wiring
        // would then fail.
        mMoreImageView = (ImageView) view.findViewById(R.id.moreImageView);
        mUserViewHolder = new UserViewHolder(view);
        mContentViewHolder = new ContentViewHolder(view);
        mLightUpsViewHolder = new LightUpsViewHolder(view);
        mCommentViewHolder = new CommentViewHolder(view);
        mKeywordsViewHolder = new KeywordsViewHolder(view);
        mBadgeViewHolder = new BadgeViewHolder(view);
    }

    public ImageView getMoreImageView() {
        return mMoreImageView;
    }

    public UserViewHolder getUserViewHolder() {
        return mUserViewHolder;
    }

    public ContentViewHolder getContentViewHolder() {
        return mContentViewHolder;
    }

    public LightUpsViewHolder getLightUpsViewHolder() {
        return mLightUpsViewHolder;
    }

    public CommentViewHolder getCommentViewHolder() {
        return mCommentViewHolder;
    }

    public KeywordsViewHolder getKeywordsViewHolder() {
        return mKeywordsViewHolder;
    }

    public BadgeViewHolder getBadgeViewHolder() {
        return mBadgeViewHolder;
    }
}
