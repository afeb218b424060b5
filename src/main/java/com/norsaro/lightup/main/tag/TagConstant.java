/*
 * Regular-expression fragments for recognising user tags (one or more '@' then word characters)
 * and hashtags (one or more '#' then word characters).
 */
package com.norsaro.lightup.main.tag;

/**
 * Constants related to tagging.
 */
public interface TagConstant {

    String REGEX_LETTER = "(\\d|\\w)";

    String REGEX_USER_MARK = "@+";
    String REGEX_USER_TAG = REGEX_USER_MARK + REGEX_LETTER + "+";
    String REGEX_USER_TAG_EXACT = "@" + REGEX_LETTER + "+";

    String REGEX_HASH_MARK = "#+";
    String REGEX_HASH_TAG = REGEX_HASH_MARK + REGEX_LETTER + "+";
}
