/*
 * Contract for a story part: build fills it from a Story, and the other methods match View's
 * signatures so implementers can forward them.
 */
package com.norsaro.lightup.view.story;

import android.view.View;

import com.norsaro.lightup.model.Story;

public interface BaseStoryView {
   /**
    * Called with the story whose data the part should show.
    */
   public abstract void build(final Story story);

   public abstract void setOnClickListener(View.OnClickListener clickListener);

   public abstract void setClickable(boolean isClickable);

   public abstract void setVisibility(int visibility);

   public abstract void setBackgroundResource(int resid);
}
