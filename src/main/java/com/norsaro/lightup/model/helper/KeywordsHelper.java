/*
 * Converts between Keyword and KeywordForm objects by copying their id, keyword and date fields,
 * and flattens keyword collections into comma-joined strings or plain string lists. The two list
 * converters return lazy Guava views, while the single-object converters and
 * fromUserKeywordsToList build their results at once. All methods are static and share no state.
 */
package com.norsaro.lightup.model.helper;

import com.norsaro.lightup.model.Keyword;
import com.norsaro.lightup.model.UserKeyword;
import com.norsaro.lightup.model.form.KeywordForm;
import com.norsaro.lightup.util.CollectionUtils;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

public final class KeywordsHelper {

    /**
     * Lists.transform returns a live view, so each get builds a new Keyword from the backing form
     * list, later edits to that list show through, and changes made to a returned Keyword are lost
     * on the next access.
     */
    public static List<Keyword> transformKeyword(List<KeywordForm> list) {
        return Lists.transform(list, new Function<KeywordForm, Keyword>() {
            @Override
            public Keyword apply(KeywordForm keywordsForm) {
                Keyword keyword = new Keyword();
                keyword.setId(keywordsForm.getId());
                keyword.setKeyword(keywordsForm.getKeyword());
                keyword.setDate(keywordsForm.getDate());
                return keyword;
            }
        });
    }

    /**
     * This is the reverse of transformKeyword and equally lazy, so a fresh KeywordForm is built on
     * every access to the view.
     */
    public static List<KeywordForm> transformKeywordForm(List<Keyword> list) {
        return Lists.transform(list, new Function<Keyword, KeywordForm>() {
            @Override
            public KeywordForm apply(Keyword keyword) {
                KeywordForm keywordForm = new KeywordForm();
                keywordForm.setId(keyword.getId());
                keywordForm.setKeyword(keyword.getKeyword());
                keywordForm.setDate(keyword.getDate());
                return keywordForm;
            }
        });
    }

    /**
     * Unlike the list converters, this copies eagerly, so the returned form does not follow later
     * changes to the source Keyword.
     */
    public static KeywordForm toKeywordForm(Keyword k) {
        KeywordForm keywordForm = new KeywordForm();
        keywordForm.setId(k.getId());
        keywordForm.setKeyword(k.getKeyword());
        keywordForm.setDate(k.getDate());
        return keywordForm;
    }

    public static Keyword toKeyword(KeywordForm keywordForm) {
        Keyword keyword = new Keyword();
        keyword.setId(keywordForm.getId());
        keyword.setKeyword(keywordForm.getKeyword());
        keyword.setDate(keywordForm.getDate());
        return keyword;
    }

    /**
     * Joins keyword texts with commas, for example forms with "sun" and "moon" give "sun,moon"; a
     * collection that CollectionUtils.isNonEmpty rejects gives "", and a null keyword is appended
     * as the text "null".
     */
    public static String fromKeywordForms(Collection<KeywordForm> list) {
        String keywords = "";
        if (CollectionUtils.isNonEmpty(list)) {
            StringBuilder keywordsBuilder = new StringBuilder();
            for (KeywordForm k : list) {
                keywordsBuilder.append(k.getKeyword());
                keywordsBuilder.append(",");
            }
            // At least one element was appended, so the builder ends in a comma and removing the
            // last character drops exactly that separator.
            keywordsBuilder.deleteCharAt(keywordsBuilder.length() - 1);
            keywords = keywordsBuilder.toString();
        }
        return keywords;
    }

    /**
     * Same joining as fromKeywordForms but reads UserKeyword objects; for example "a" and "b" give
     * "a,b".
     */
    public static String fromUserKeywords(Collection<UserKeyword> list) {
        String keywords = "";
        if (CollectionUtils.isNonEmpty(list)) {
            StringBuilder keywordsBuilder = new StringBuilder();
            for (UserKeyword k : list) {
                keywordsBuilder.append(k.getKeyword());
                keywordsBuilder.append(",");
            }
            keywordsBuilder.deleteCharAt(keywordsBuilder.length() - 1);
            keywords = keywordsBuilder.toString();
        }
        return keywords;
    }

    /**
     * Copies eagerly into a new ArrayList in iteration order; a null list throws from the for-each
     * loop instead of returning an empty result.
     */
    public static List<String> fromUserKeywordsToList(List<UserKeyword> list) {
        List<String> keywords = Lists.newArrayList();
        for (UserKeyword keyword : list) {
            keywords.add(keyword.getKeyword());
        }
        return keywords;
    }
}
