/*
 * Connects the comment part of a story view holder to the AbstractStoryView interface. Building,
 * the click listener, background and visibility all go to the comment holder.
 */
package com.norsaro.lightup.view.story;

import android.content.Context;
import android.view.View;

import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.view.story.holder.BaseStoryViewHolder;

public final class StoryCommentView extends AbstractStoryView {

    public StoryCommentView(Context context, BaseStoryViewHolder holder) {
        super(context, holder);
    }

    @Override
    public void build(Story story) {
        getCommentHolder().build(story);
    }

    /**
     * Left empty, so clickability of the comment section is not changed through this view.
     */
    @Override
    public void setClickable(boolean state) {
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        getCommentHolder().setOnClickListener(l);
    }

    @Override
    public void setBackgroundResource(int resid) {
        getCommentHolder().setBackgroundResource(resid);
    }

    @Override
    public void setVisibility(int visibility) {
        getCommentHolder().setVisibility(visibility);
    }
}
