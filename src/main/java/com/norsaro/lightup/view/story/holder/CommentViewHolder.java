/*
 * Shows a story's comment count as formatted text and routes clicks on the comments view. The
 * storyCommentLayout view serves as the root for visibility and background changes.
 */
package com.norsaro.lightup.view.story.holder;

import android.view.View;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.model.Story;

public final class CommentViewHolder extends AbstractStoryHolder {

    private final TextView mCommentsTextView;
    private final View mCommentsView;

    CommentViewHolder(View view) {
        super(view);
        this.mCommentsView = findViewById(R.id.commentsView);
        this.mCommentsTextView = findViewById(R.id.commentsTextView, TextView.class);
        // The content typeface is applied once here, not on each build.
        this.mCommentsTextView.setTypeface(App.getContentTypeface());
        setRootView(findViewById(R.id.storyCommentLayout));
    }

    @Override
    public void build(Story story) {
        // The story rides on the clicked view as its tag, so a listener can read it back from the
        // View it receives.
        mCommentsView.setTag(story);
        // The comment count is the single argument to the format_comments string, formatted with
        // String.format in the default locale.
        mCommentsTextView.setText(String.format(getString(R.string.format_comments), story.getCommentCount()));
    }

    @Override
    public void setClickable(boolean clickable) {
        mCommentsView.setClickable(clickable);
        mCommentsTextView.setClickable(clickable);
    }

    /**
     * Only the comments view gets the listener; the text view is affected just by setClickable.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        mCommentsView.setOnClickListener(listener);
    }

    @Override
    public void setBackgroundResource(int resId) {
        getRootView().setBackgroundResource(resId);
    }
}
