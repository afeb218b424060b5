package com.norsaro.lightup.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.widget.TextView;

public final class StringUtil {
    /** Longest story preview, in characters. */
    private static final int CUT_LENGTH = 200;
    /** Most lines in a story preview. */
    private static final int CUT_LINES = 5;
    private static final String ELLIPSIS = "...";
    private static final String MORE = " more";

    private StringUtil() {
    }

    public static String toString(final TextView textView) {
        return textView.getText().toString().trim();
    }

    public static boolean isNotEmail(final String text) {
        return text == null || !Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static String capitalize(final String text) {
        if (text == null || text.isEmpty()) return "";
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * A story preview: the content up to {@value #CUT_LENGTH} characters or {@value #CUT_LINES} lines,
     * then an ellipsis and, when a link is given, a "more" tail that carries it.
     */
    public static CharSequence cut(final String content, final ClickableSpan link) {
        int end = Math.min(content.length(), CUT_LENGTH);
        int lines = 0;
        for (int i = 0; i < end; i++) {
            if (content.charAt(i) == '\n' && ++lines == CUT_LINES) {
                end = i;
                break;
            }
        }
        if (end == content.length()) return content;

        SpannableStringBuilder builder = new SpannableStringBuilder(content.substring(0, end).trim());
        builder.append(ELLIPSIS);
        if (link != null) {
            int start = builder.length();
            builder.append(MORE);
            builder.setSpan(link, start + 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
