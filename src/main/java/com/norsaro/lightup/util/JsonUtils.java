/*
 * Converts objects to and from JSON through one shared Gson instance with default settings.
 */
package com.norsaro.lightup.util;

import com.google.gson.Gson;

public final class JsonUtils {
    /**
     * Gson keeps no per-call state, so one instance serves every caller.
     */
    private static final Gson sGson = new Gson();

    private JsonUtils() {
    }

    public static String toJson(final Object object) {
        return sGson.toJson(object);
    }

    public static <T> T fromJson(final String json, final Class<T> clazz) {
        return sGson.fromJson(json, clazz);
    }
}
