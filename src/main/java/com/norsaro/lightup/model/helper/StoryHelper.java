package com.norsaro.lightup.model.helper;

import android.widget.TextView;

import com.norsaro.lightup.app.App;
import com.norsaro.lightup.model.Story;

public class StoryHelper {

    private static volatile StoryHelper sInstance;
    private Story mStory;

    private StoryHelper(Story story) {
        set(story);
    }

    /**
     * One shared instance; every call rebinds it to the given story, so an earlier held reference
     * now reads the latest story.
     */
    public static StoryHelper getInstance(Story story) {
        if (sInstance == null) {
            sInstance = new StoryHelper(story);
        } else {
            sInstance.set(story);
        }
        return sInstance;
    }

    public void set(Story story) {
        mStory = story;
    }

    /**
     * Set title text to a TextView using a predefined font format.
     *
     * @param textView A TextView to be set.
     */
    public void setTitleContentText(TextView textView) {
        // A story must be set before calling; a null story throws here.
        textView.setText(mStory.getTitle());
        textView.setTypeface(App.getTitleTypeface());
    }

    /**
     * Set content text to a TextView using a predefined font format.
     *
     * @param textView A TextView to be set.
     */
    public void setContentText(TextView textView) {
        textView.setText(mStory.getContent());
        textView.setTypeface(App.getContentTypeface());
    }
}
