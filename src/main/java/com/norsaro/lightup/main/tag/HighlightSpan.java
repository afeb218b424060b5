package com.norsaro.lightup.main.tag;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

/**
 * Highlights a tag while it is being written: link colour, no underline, no navigation.
 */
public class HighlightSpan extends URLSpan {

    public HighlightSpan() {
        super("");
    }

    public HighlightSpan(String word) {
        super(word);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // a highlight inside the text being edited opens nothing
    }
}
