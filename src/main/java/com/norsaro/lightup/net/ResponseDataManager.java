/*
 * Turns JSON responses whose payload sits under a data key into Gson model objects, string lists
 * or plain values. The list helpers return an empty list, not null, when the response or its data
 * array is missing or empty. The object helpers pass the payload, or empty input when it is
 * absent, to Gson.
 */
package com.norsaro.lightup.net;

import com.norsaro.lightup.util.Logger;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResponseDataManager {

    //region JSON to LIST

    /**
     * Convert "data" in json response into list of model objects
     */
    public static <T> List<T> dataToList(final JSONObject response, final Class<T> clazz) {
        List<T> list = new ArrayList<T>();

        if (response != null) {
            final JSONArray jsonArray = getJSONArray(response);

            if (jsonArray != null && jsonArray.length() > 0) {
                // Each array element is serialized back to a string and parsed on its own into
                // clazz, so a data array of three objects gives a list of three in the same order.
                Gson gsonInstance = new GsonBuilder()
                        .setPrettyPrinting()
                        .create();

                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    String json = jsonArray.optJSONObject(i).toString();
                    list.add(gsonInstance.fromJson(Strings.nullToEmpty(json), clazz));
                }
            }
        }
        return list;
    }

    //endregion

    //region JSON to OBJECT
    public static <T> T dataToObject(final JSONObject response, final Class<T> clazz) {
        T result;

        // With no response or a JSON null data node, Gson receives empty input instead of a
        // serialized node. Otherwise the data value is read as an object and parsed into clazz.
        if (response == null || response.isNull("data")) {
            Gson gsonInstance = new Gson();

            result = gsonInstance.fromJson("", clazz);
        } else {
            String json = response.optJSONObject("data").toString();

            Gson gsonInstance = new Gson();

            result = gsonInstance.fromJson(Strings.nullToEmpty(json), clazz);
        }
        return result;
    }

    /**
     * @param nodeName Particular node name
     */
    public static <T> T dataToObject(final JSONObject response, final Class<T> clazz, final String nodeName) {
        // Same flow as the two-argument form, but the named node replaces data in both the null
        // check and the lookup.
        T result;

        if (response == null || response.isNull(nodeName)) {
            Gson gsonInstance = new Gson();

            result = gsonInstance.fromJson("", clazz);
        } else {
            String json = response.optJSONObject(nodeName).toString();

            Gson gsonInstance = new Gson();

            result = gsonInstance.fromJson(Strings.nullToEmpty(json), clazz);
        }
        return result;
    }

    //endregion

    //region JSON to STRING LIST

    public static List<String> dataToStringList(final JSONObject response) {
        List<String> list = new ArrayList<String>();

        if (response != null) {
            final JSONArray jsonArray = getJSONArray(response);

            if (jsonArray != null && jsonArray.length() > 0) {

                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    // Each element keeps its text form, so an array of "a", 5 and true becomes
                    // "a", "5" and "true".
                    String json = jsonArray.opt(i).toString();
                    list.add(json);
                }
            }
        }
        return list;
    }

    //endregion

    //region JSON to NATIVE TYPE
    public static long toLong(final JSONObject json) {
        // optLong yields 0 when data is absent or not numeric, so a real 0 cannot be told apart
        // from a missing value.
        return json.optLong("data");
    }

    public static String toString(final JSONObject json) {
        return json.optString("data");
    }

    //endregion

    //region UTILITY
    private static JSONArray getJSONArray(final JSONObject json) {
        return json.optJSONArray("data");
    }

    private static void print(final JSONObject json) {
        Gson gsonInstance = new GsonBuilder()
                .setPrettyPrinting()
                .create();
        Logger.v(gsonInstance.toJson(json));
    }
    //endregion
}
