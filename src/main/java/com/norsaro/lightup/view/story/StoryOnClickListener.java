/*
 * Base for story click handlers. It adds the bound story, an optional list adapter and an optional
 * inner listener to the context that AppOnClickListener holds. Each constructor sets the story
 * plus at most one of adapter or listener, and leaves the other null. Subclasses implement onClick
 * and read this state through the getters. The setters allow a handler to be rebound to another
 * story without making a new one.
 */
package com.norsaro.lightup.view.story;

import android.content.Context;
import android.view.View;

import com.norsaro.lightup.app.AppAdapter;
import com.norsaro.lightup.app.AppOnClickListener;
import com.norsaro.lightup.model.Story;

public abstract class StoryOnClickListener extends AppOnClickListener {

    /**
     * The story the click acts on. It is set by every constructor and may be replaced later with
     * setStory.
     */
    private Story mStory;
    private View.OnClickListener mListener;

    /**
     * Null unless the adapter constructor was used. Subclasses check for null before refreshing
     * the list.
     */
    private AppAdapter mAdapter;

    //-----------------------------------------------------
    // Getter & Setter
    //-----------------------------------------------------
    public Story getStory() {
        return mStory;
    }

    public void setStory(Story mStory) {
        this.mStory = mStory;
    }

    public AppAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(AppAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    public View.OnClickListener getListener() {
        return mListener;
    }

    public void setListener(View.OnClickListener mListener) {
        this.mListener = mListener;
    }

    //-----------------------------------------------------
    // Constructors
    //-----------------------------------------------------
    protected StoryOnClickListener(Context context, Story story) {
        super(context);
        setStory(story);
    }

    protected StoryOnClickListener(Context context, Story story, AppAdapter adapter) {
        super(context);
        setStory(story);
        setAdapter(adapter);
    }

    /**
     * Stores an extra listener instead of an adapter, so getAdapter returns null.
     */
    protected StoryOnClickListener(Context context, Story story, View.OnClickListener listener) {
        super(context);
        setStory(story);
        setListener(listener);
    }

}
