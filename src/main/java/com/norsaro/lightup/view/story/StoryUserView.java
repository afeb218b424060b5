/*
 * Forwards building, click handling, clickability, background and visibility to the holder
 * returned by getUserHolder(), which it inherits from AbstractStoryView, and keeps no state of its
 * own.
 */
package com.norsaro.lightup.view.story;

import android.content.Context;
import android.view.View;

import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.view.story.holder.BaseStoryViewHolder;

public final class StoryUserView extends AbstractStoryView {

    /**
     * The holder is handed unchanged to AbstractStoryView, and every override below reaches its
     * views only through getUserHolder().
     */
    public StoryUserView(Context context, BaseStoryViewHolder holder) {
        super(context, holder);
    }

    @Override
    public void build(Story story) {
        getUserHolder().build(story);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        getUserHolder().setOnClickListener(listener);
    }

    @Override
    public void setClickable(boolean clickable) {
        getUserHolder().setClickable(clickable);
    }

    @Override
    public void setBackgroundResource(int resId) {
        getUserHolder().setBackgroundResource(resId);
    }

    @Override
    public void setVisibility(int visibility) {
        getUserHolder().setVisibility(visibility);
    }
}
