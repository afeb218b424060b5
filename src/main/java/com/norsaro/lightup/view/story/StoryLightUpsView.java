/*
 * Connects the light-ups part of a story view holder to the AbstractStoryView interface. Building,
 * the click listener and visibility go to the light-ups holder. setTextOnClickListener sets a
 * separate handler for the count text. setClickable and setBackgroundResource do nothing.
 */
package com.norsaro.lightup.view.story;

import android.content.Context;
import android.view.View;

import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.view.story.holder.BaseStoryViewHolder;

public final class StoryLightUpsView extends AbstractStoryView {


    public StoryLightUpsView(Context context, BaseStoryViewHolder holder) {
        super(context, holder);
    }

    @Override
    public void build(Story story) {
        getLightUpsHolder().build(story);
    }

    @Override
    public void setClickable(boolean state) {
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        getLightUpsHolder().setOnClickListener(l);
    }

    /**
     * Separate from setOnClickListener, so the count text and the button can react differently.
     */
    public void setTextOnClickListener(View.OnClickListener l){
        getLightUpsHolder().setTextOnClickListener(l);
    }

    @Override
    public void setBackgroundResource(int resid) {
    }

    @Override
    public void setVisibility(int visibility) {
        getLightUpsHolder().setVisibility(visibility);
    }
}
