/*
 * Maps a Locale to the numeric id of a supported app language. Among regional variants it picks by
 * exact locale, then by country, and otherwise takes the first one listed.
 */
package com.norsaro.lightup.util;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;

public class LanguageUtil {
    /**
     * Returned when no entry shares the locale's language.
     */
    public static final int UNKNOWN_LANGUAGE = -1;

    /**
     * Each entry has its id, its name in its own language and its Locale; declaration order
     * decides the fallback among entries with the same language.
     */
    public enum LanguageInfo {
        KO(1, "한국어", Locale.KOREA),
        EN(2, "English", Locale.ENGLISH),
        JP(3, "日本語", Locale.JAPAN),
        ZH_CN(4, "中文 (简体)", Locale.SIMPLIFIED_CHINESE),
        ZH_TW(5, "中文 (繁體)", Locale.TRADITIONAL_CHINESE),
        DE(6, "Deutsch", Locale.GERMANY),
        ES_ES(7, "español", new Locale("es", "ES")),
        ES_MX(8, "español (Latinoamérica)", new Locale("es", "mx")),
        FR(9, "français", Locale.FRANCE),
        HR(10, "hrvatski", new Locale("hr", "HR")),
        IT(11, "italiano", Locale.ITALY),
        NL(12, "Nederlands", new Locale("nl", "NL")),
        PL(13, "polski", new Locale("pl", "PL")),
        PT_BR(14, "português (Brasil)", new Locale("pt", "BR")),
        PT_PT(15, "português (Portugal)", new Locale("pt", "PT")),
        VI(16, "Tiếng Việt", new Locale("vi", "VN")),
        TR(17, "Türkçe", new Locale("tr", "TR")),
        RU(18, "Русский", new Locale("ru", "RU"));

        private final int mId;
        private final String mName;
        private final Locale mLocale;

        public int getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public Locale getLocale() {
            return mLocale;
        }

        private LanguageInfo(int id, String name, Locale locale) {
            mId = id;
            mName = name;
            mLocale = locale;
        }
    }

    /**
     * Traces: "ko" has one match and gives 1. zh_TW matches ZH_CN and ZH_TW, and the exact
     * equality check picks 5. es_AR matches ES_ES and ES_MX; neither the locale nor the country
     * matches, so the first, 7, is used. An unlisted language gives -1.
     */
    public static int getLanguageId(Locale locale) {
        int result = UNKNOWN_LANGUAGE;
        List<LanguageInfo> infos = Lists.newArrayList();
        String language = locale.getLanguage();

        for (LanguageInfo info : LanguageInfo.values()) {
            if (info.getLocale().getLanguage().equals(language)) {
                infos.add(info);
            }
        }

        if (infos.size() == 1) {
            result = infos.get(0).getId();
        } else if (infos.size() > 1) {
            for (LanguageInfo info : infos) {
                if (info.getLocale().equals(locale)) {
                    return info.getId();
                }

                if (locale.getCountry().equals(info.getLocale().getCountry())) {
                    return info.getId();
                }
            }

            result = infos.get(0).getId();
        }

        return result;
    }
}
