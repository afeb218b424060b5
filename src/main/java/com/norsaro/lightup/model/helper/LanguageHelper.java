/*
 * Formats collections of Language objects as comma-joined ids or names, and wraps a
 * LanguageService so that loading and storing languages swallows failures. The instance methods
 * run through one lazily created shared helper that owns a single service, while the string and
 * list conversions are static. A failed store is logged and dropped, and a failed read yields an
 * empty list, so callers never see the service's exceptions.
 */
package com.norsaro.lightup.model.helper;

import android.support.annotation.NonNull;

import com.norsaro.lightup.database.service.LanguageService;
import com.norsaro.lightup.model.Language;
import com.norsaro.lightup.model.UserReadingLanguage;
import com.norsaro.lightup.util.CollectionUtils;
import com.norsaro.lightup.util.Logger;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class LanguageHelper {

    /**
     * Shared helper returned by getInstance; it is created on the first call and reused
     * afterwards.
     */
    private static volatile LanguageHelper sInstance;
    /**
     * Created along with the helper, so every caller of getInstance uses this same service.
     */
    private LanguageService mLanguageService = new LanguageService();

    private LanguageHelper() {
    }

    public static LanguageHelper getInstance() {
        if (sInstance == null) {
            sInstance = new LanguageHelper();
        }
        return sInstance;
    }

    public String toIds(Collection<Language> list) {
        StringBuilder languageBuilder = new StringBuilder();
        // A single language is written on its own so that an id of 0 can become an empty string,
        // for example ids [0] give "" while [7] give "7".
        if (list.size() == 1) {

            for (Language language : list) {
                if (language.getId() == 0) {
                    languageBuilder.append("");
                } else {
                    languageBuilder.append(language.getId());
                }
            }
        } else {
            // Empty and multi-element collections both land here; ids [3, 0, 5] give "3,0,5", so
            // zeros are kept, and an empty collection leaves the builder empty.
            toIds(list, languageBuilder);
        }
        return languageBuilder.toString();
    }

    /**
     * Appends each id followed by a comma into the caller's builder and returns that same builder.
     */
    private StringBuilder toIds(Collection<Language> list, @NonNull StringBuilder builder) {
        for (Language language : list) {
            builder.append(language.getId()).append(",");
        }
        // Drop the trailing separator, if any was written
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder;
    }

    /**
     * Joins language names with commas, for example "English" and "French" give "English,French";
     * an empty collection gives "".
     */
    public static String fromLanguage(Collection<Language> list) {
        String language = "";

        if (CollectionUtils.isNonEmpty(list)) {
            StringBuilder languageBuilder = new StringBuilder();
            for (Language l : list) {
                languageBuilder.append(l.getName());
                languageBuilder.append(",");
            }
            languageBuilder.deleteCharAt(languageBuilder.length() - 1);
            language = languageBuilder.toString();
        }
        return language;
    }

    /**
     * Returns a lazy view that calls getLanguage on each UserReadingLanguage whenever an element
     * is read, so it follows changes to the source list.
     */
    public static List<Language> transformLanguages(List<UserReadingLanguage> list) {
        return Lists.transform(list, new Function<UserReadingLanguage, Language>() {
            @Override
            public Language apply(UserReadingLanguage userReadingLanguage) {
                return userReadingLanguage.getLanguage();
            }
        });
    }

    /**
     * Any exception from the service is logged by message only and not rethrown, so the caller
     * cannot tell a failed store from a successful one.
     */
    public void addAll(List<Language> list) {
        try {
            mLanguageService.addAll(list);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * On failure the stack trace is printed and an immutable empty list is returned, so callers
     * must not add to the result.
     */
    public List<Language> getAll() {
        List<Language> languages;
        try {
            languages = mLanguageService.getLanguages();
        } catch (Exception e) {
            e.printStackTrace();
            languages = Collections.emptyList();
        }
        return languages;
    }
}
