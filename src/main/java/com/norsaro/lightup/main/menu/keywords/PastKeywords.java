/*
 * Shows a set of keywords as removable chips inside a given view. The set is a LinkedHashSet of
 * KeywordForm, kept unique by id and in insertion order. Every add or removal rebuilds all chip
 * views from it in addAllLayout, which also updates the container's visibility. Clicking a chip
 * removes the entries with its id and reports each one to the RemoveKeywordsListener, if one is
 * set.
 */
package com.norsaro.lightup.main.menu.keywords;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsaro.lightup.R;
import com.norsaro.lightup.model.Keyword;
import com.norsaro.lightup.model.form.KeywordForm;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class PastKeywords {
    private static final String CLOSE_IMAGE_DESCRIPTION = "close";

    private Context mContext;
    private LinearLayout mPastKeywordsLayout;
    private boolean mHideAllRemove;
    private View mContainer;
    private Set<KeywordForm> mKeywordFormSet;
    private RemoveKeywordsListener mRemoveKeywordsListener;

    public PastKeywords(View view) {
        this(view, false);
    }

    /**
     * hideAllRemove decides whether the container is hidden once the last chip is gone; when it is
     * false, the visibility stays as it was.
     */
    public PastKeywords(View view, boolean hideAllRemove) {
        mContainer = view.findViewById(R.id.containerKeywords);
        mPastKeywordsLayout = (LinearLayout) view.findViewById(R.id.pastKeywordsLayout);
        mContext = view.getContext();

        mKeywordFormSet = Sets.newLinkedHashSet();

        mHideAllRemove = hideAllRemove;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Ids are the uniqueness key, so adding an id already present keeps the old text. The layout
     * is rebuilt in both cases.
     */
    public void add(long id, String keywords) {
        if (!containsId(id)) {
            KeywordForm keywordForm = new KeywordForm();
            keywordForm.setId(id);
            keywordForm.setKeyword(keywords);
            mKeywordFormSet.add(keywordForm);
        }
        addAllLayout();
    }

    public void addAll(Collection<KeywordForm> keywordFormCollection) {
        // Replaces rather than merges: the set is emptied, then each entry is added, which
        // rebuilds the chips once per entry.
        mKeywordFormSet.clear();
        if (!keywordFormCollection.isEmpty()) {
            for (KeywordForm keywordForm : keywordFormCollection) {
                add(keywordForm.getId(), keywordForm.getKeyword());
            }
        } else {
            addAllLayout(); // no keywords left: the old chips go
        }
    }

    public void addReverse(List<Keyword> keywordList) {
        // Walks the list from its end, so [a, b, c] is added as c, b, a, subject to the id check
        // in add.
        ListIterator<Keyword> li = keywordList.listIterator(keywordList.size());
        while (li.hasPrevious()) {
            Keyword keyword = li.previous();
            add(keyword.getId(), keyword.getKeyword());
        }
    }

    public void setOnRemoveKeywords(RemoveKeywordsListener removeKeywordsListener) {
        mRemoveKeywordsListener = removeKeywordsListener;
    }

    public boolean isEmpty() {
        return mKeywordFormSet.isEmpty();
    }

    private boolean containsId(long id) {
        if (!isEmpty()) {
            for (KeywordForm keywordForm : mKeywordFormSet) {
                if (keywordForm.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    private LinearLayout.LayoutParams textLayoutParams() {
        int dip = (int) getContext().getResources().getDimension(R.dimen.dip_05);

        // Starts from a copy of the chip row's own layout params and adds the dip_05 horizontal
        // margin between chips.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getLayoutParams());
        layoutParams.setMargins(dip, 0, dip, 0);
        return layoutParams;
    }

    private ViewGroup.LayoutParams getLayoutParams() {
        return mPastKeywordsLayout.getLayoutParams();
    }

    private LinearLayout.LayoutParams textParams() {
        int dip = (int) getContext().getResources().getDimension(R.dimen.dip_02);

        // The same copy as textLayoutParams, but with the smaller dip_02 margin, for the text
        // inside a chip.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getLayoutParams());
        layoutParams.setMargins(dip, 0, dip, 0);
        return layoutParams;
    }

    private LinearLayout newKeywordsLayout(KeywordForm keywordForm) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.addView(newKeywordTextView(keywordForm));
        linearLayout.addView(newCloseImageView(keywordForm.getId()));
        linearLayout.setLayoutParams(textLayoutParams());
        linearLayout.setOnClickListener(new RemoveKeywordsClick());
        // RemoveKeywordsClick reads this id tag, because the click listener sits on the whole
        // chip.
        linearLayout.setTag(keywordForm.getId());
        return linearLayout;
    }

    private TextView newKeywordTextView(KeywordForm keywordForm) {
        TextView textView = new TextView(getContext());
        textView.setText(keywordForm.getKeyword());
        textView.setLayoutParams(textParams());
        textView.setGravity(Gravity.CENTER);
        textView.setTextAppearance(getContext(), R.style.TextViewStyle);
        return textView;
    }

    private ImageView newCloseImageView(long id) {
        int dip = (int) getContext().getResources().getDimension(R.dimen.dip_02);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(dip, dip, dip, dip);

        ImageView imageView = new ImageView(getContext());
        // Also tagged with the id, though clicks are taken by the enclosing chip.
        imageView.setTag(id);
        imageView.setImageResource(R.drawable.ic_keywords_close);
        imageView.setContentDescription(CLOSE_IMAGE_DESCRIPTION);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    private class RemoveKeywordsClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // setTag stored the id boxed as a Long, which this cast unboxes.
            long id = (long) view.getTag();

            // Every entry with the clicked id is removed and reported to the listener before the
            // chips are rebuilt.
            for (Iterator<KeywordForm> iterator = mKeywordFormSet.iterator(); iterator.hasNext(); ) {
                KeywordForm keywordForm = iterator.next();
                if (keywordForm.getId() == id) {
                    iterator.remove();
                    mKeywordFormSet.remove(keywordForm);

                    if (mRemoveKeywordsListener != null) {
                        mRemoveKeywordsListener.remove(keywordForm.getId(), keywordForm.getKeyword());
                    }
                }
            }
            addAllLayout();
        }
    }

    private void setDefinedVisibility() {
        // An empty set hides the container only when mHideAllRemove is set; a non-empty set always
        // shows it.
        if (isEmpty()) {
            if (mHideAllRemove) {
                mContainer.setVisibility(View.GONE);
            }
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    public void setVisibility(int visibility) {
        mContainer.setVisibility(visibility);
    }

    private void addAllLayout() {
        // All chip views are discarded and recreated from the set, so the views always match its
        // contents.
        mPastKeywordsLayout.removeAllViews();
        if (!isEmpty()) {
            for (KeywordForm keywordForm : mKeywordFormSet) {
                mPastKeywordsLayout.addView(newKeywordsLayout(keywordForm));
            }
        }
        setDefinedVisibility();
    }

    /**
     * Told the id and text of each removed chip, so the owner can drop its matching entry.
     */
    public interface RemoveKeywordsListener {
        public void remove(long id, String keywords);
    }

}
