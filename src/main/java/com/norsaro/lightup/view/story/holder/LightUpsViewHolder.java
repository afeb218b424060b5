/*
 * Shows a story's light-up state and count. build marks the light-up view selected when
 * story.isGaveLight() is true, stores the story as that view's tag and formats the count from a
 * string resource. The light-up view and the count text take separate click listeners.
 */
package com.norsaro.lightup.view.story.holder;

import android.view.View;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.model.Story;

public final class LightUpsViewHolder extends AbstractStoryHolder {
    private final View mLightUpView;
    private final TextView mLightUpsTextView;

    LightUpsViewHolder(final View view) {
        super(view);
        mLightUpView = findViewById(R.id.lightUpView);
        mLightUpsTextView = findViewById(R.id.lightUpsTextView, TextView.class);
        mLightUpsTextView.setTypeface(App.getContentTypeface());
        setRootView(findViewById(R.id.storyCommentLayout));
    }

    @Override
    public void build(final Story story) {
        mLightUpView.setSelected(false);
        mLightUpView.setSelected(story.isGaveLight());
        // A click handler can read back the bound story from the view it receives.
        mLightUpView.setTag(story);

        mLightUpsTextView.setText(String.format(getString(R.string.format_light_ups), story.getLightUpsCount()));
    }

    /**
     * Updates the count without rebinding the story, using the same format string as build so the
     * text matches.
     */
    public void setLightUpsTextView(final int lightUpsCount) {
        mLightUpsTextView.setText(String.format(getString(R.string.format_light_ups), lightUpsCount));
    }

    @Override
    public void setClickable(boolean clickable) {
        mLightUpView.setClickable(clickable);
        mLightUpsTextView.setClickable(clickable);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        mLightUpView.setOnClickListener(listener);
    }

    public void setTextOnClickListener(final View.OnClickListener listener) {
        mLightUpsTextView.setOnClickListener(listener);
    }

    /**
     * This section's background is left unchanged.
     */
    @Override
    public void setBackgroundResource(final int backgroundResource) {

    }
}
