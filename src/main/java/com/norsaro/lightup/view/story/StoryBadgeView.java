/*
 * Drives only the badge section of a story. Every BaseStoryView call is passed unchanged to the
 * holder's BadgeViewHolder, so click handling, visibility and background affect just the badge and
 * not the whole story. No state is kept here beyond what AbstractStoryView holds.
 */
package com.norsaro.lightup.view.story;

import android.content.Context;
import android.view.View;

import com.norsaro.lightup.model.Story;
import com.norsaro.lightup.view.story.holder.BaseStoryViewHolder;

public class StoryBadgeView extends AbstractStoryView {
       public StoryBadgeView(Context context, final BaseStoryViewHolder holder) {
              super(context, holder);
       }

       /**
        * Only the badge holder is built from the story, and the holder's other sections stay as
        * they were.
        */
       @Override
       public void build(Story story) {
              getBadgeViewHolder().build(story);
       }

       @Override
       public void setClickable(boolean isClickable) {
              getBadgeViewHolder().setClickable(isClickable);
       }

       @Override
       public void setOnClickListener(View.OnClickListener clickListener) {
              getBadgeViewHolder().setOnClickListener(clickListener);
       }

       @Override
       public void setBackgroundResource(int resid) {
              getBadgeViewHolder().setBackgroundResource(resid);
       }

       /**
        * Hiding this part hides the badge section alone.
        */
       @Override
       public void setVisibility(int visibility) {
              getBadgeViewHolder().setVisibility(visibility);
       }
}
