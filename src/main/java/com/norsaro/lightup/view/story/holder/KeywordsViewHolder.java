/*
 * Shows a story's keywords as one comma-joined line and hides the whole keyword section when the
 * story has none. build picks the visibility from the keyword list and joins the keyword strings.
 * Clickability, the click listener and the background apply to the section root and the keyword
 * text.
 */
package com.norsaro.lightup.view.story.holder;

import android.view.View;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.model.Keyword;
import com.norsaro.lightup.model.Story;

import java.util.List;

public final class KeywordsViewHolder extends AbstractStoryHolder {
    private final TextView mKeywordTextView;

    KeywordsViewHolder(final View view) {
        super(view);
        mKeywordTextView = findViewById(R.id.keywordTextView, TextView.class);
        setRootView(findViewById(R.id.storyKeywordLayout));
    }

    @Override
    public void build(final Story story) {
        if (hasKeyword(story)) {
            getRootView().setVisibility(View.VISIBLE);
            mKeywordTextView.setText(getKeyword(story.getKeywords()));
        } else {
            getRootView().setVisibility(View.GONE);
        }
    }

    /**
     * A null list and an empty list both count as having no keywords. This guard is what keeps
     * getKeyword from being called on an empty list.
     */
    private boolean hasKeyword(final Story story) {
        return story.getKeywords() != null && story.getKeywords().size() > 0;
    }

    private String getKeyword(final List<Keyword> keywords) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Keyword keyword : keywords) {
            stringBuilder.append(keyword.getKeyword());
            stringBuilder.append(",");
        }

        // Removes the trailing comma. For example, keywords "a" and "b" build "a,b," and this step
        // leaves "a,b", with no spaces added. On an empty list this would throw, so it relies on
        // hasKeyword.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);

        return stringBuilder.toString();
    }

    @Override
    public void setClickable(boolean clickable) {
        getRootView().setClickable(clickable);
        mKeywordTextView.setClickable(clickable);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        getRootView().setOnClickListener(listener);
        mKeywordTextView.setOnClickListener(listener);
    }

    @Override
    public void setBackgroundResource(final int backgroundResource) {
        getRootView().setBackgroundResource(backgroundResource);
    }
}
