/*
 * Connects the keywords part of a story view holder to the AbstractStoryView interface. Building,
 * the click listener, background and visibility go to the keywords holder. setClickable does
 * nothing here.
 */
package com.norsaro.lightup.view.story;

import android.content.Context;
import android.view.View;

import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.view.story.holder.BaseStoryViewHolder;

public final class StoryKeywordsView extends AbstractStoryView {

    public StoryKeywordsView(Context context, BaseStoryViewHolder holder) {
        super(context, holder);
    }

    @Override
    public void build(Story story) {
        getKeywordsHolder().build(story);
    }

    @Override
    public void setClickable(boolean state) {
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        getKeywordsHolder().setOnClickListener(l);
    }

    @Override
    public void setBackgroundResource(int resid) {
        getKeywordsHolder().setBackgroundResource(resid);
    }

    @Override
    public void setVisibility(int visibility) {
        getKeywordsHolder().setVisibility(visibility);
    }
}
