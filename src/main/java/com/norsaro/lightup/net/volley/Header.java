/*
 * Keeps one static, mutable map of default request headers, filled at class load with a JSON
 * Accept type, a language-support flag and the default locale's language. Put writes into that
 * same map, and getHeader returns the map itself, so every caller shares it and can change it.
 */
package com.norsaro.lightup.net.volley;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Header {
    public static interface Names {
        public static final String ACCEPT = "Accept";
        public static final String AUTHORIZATION = "Authorization";
        public static final String ACCEPT_LANGUAGE = "Accept-Language";
        public static final String LANGUAGE_SUPPORT = "X-Light-Up-Language-Support";
    }

    private static Map<String, String> sMap = new HashMap<String, String>();
    static {
        sMap.put(Names.ACCEPT, "application/json");
        sMap.put(Names.LANGUAGE_SUPPORT, "true");
        sMap.put(Names.ACCEPT_LANGUAGE, Locale.getDefault().getLanguage());
    }

    public static Map<String, String> getHeader() {
        return sMap;
    }

    public static void put(final String key, final String value) {
        getHeader().put(key, value);
    }
}
