/*
 * Builds Volley requests from a URL descriptor or from an explicit method and URL, attaches
 * optional form parameters and hands them to the application's queue through App.addRequestQueue.
 * Every executeJSON overload leads into the four-argument form, which creates a JSONRequest,
 * queues it and returns it to the caller. Overloads without a listener fall back to a plain
 * ResponseAdapter, whose error handling toasts network errors. The executeString variants queue a
 * StringRequest directly and return nothing.
 */
package com.norsaro.lightup.net.volley;

import com.android.volley.Request;
import com.norsaro.lightup.app.App;
import com.norsaro.lightup.net.Method;
import com.norsaro.lightup.net.URLFactory;
import com.norsaro.lightup.net.volley.request.JSONRequest;
import com.norsaro.lightup.net.volley.request.StringRequest;
import com.google.common.collect.Maps;

import java.util.Map;

import org.json.JSONObject;

public final class RequestExecutor {

    private RequestExecutor() {
    }

    private static volatile RequestExecutor sInstance = null;

    /**
     * Lazily creates the single instance on first use; it holds no state and only serves
     * createJSONRequest and run.
     */
    private static RequestExecutor getInstance() {
        if (null == sInstance)
            sInstance = new RequestExecutor();
        return sInstance;
    }

    public static Request<JSONObject> executeJSON(URLFactory.HTTP url) {
        return executeJSON(url.getMethod(), url.getUrl(), null, new ResponseAdapter<JSONObject>());
    }

    public static Request<JSONObject> executeJSON(URLFactory.HTTP url, Map<String, String> dataMap) {
        return executeJSON(url.getMethod(), url.getUrl(), dataMap, new ResponseAdapter<JSONObject>());
    }

    public static Request<JSONObject> executeJSON(URLFactory.HTTP url, VolleyResponseListener<JSONObject> listener) {
        return executeJSON(url.getMethod(), url.getUrl(), null, listener);
    }

    /**
     * Wraps the single key and value in a one-entry map; a null key or value goes into the map as
     * given.
     */
    public static Request<JSONObject> executeJSON(URLFactory.HTTP url, String key, String value, VolleyResponseListener<JSONObject> listener) {
        Map<String, String> hashMap = Maps.newHashMap();
        hashMap.put(key, value);
        return executeJSON(url.getMethod(), url.getUrl(), hashMap, listener);
    }

    public static Request<JSONObject> executeJSON(URLFactory.HTTP url, String key, String value) {
        Map<String, String> hashMap = Maps.newHashMap();
        hashMap.put(key, value);
        return executeJSON(url.getMethod(), url.getUrl(), hashMap, new ResponseAdapter<JSONObject>());
    }

    public static Request<JSONObject> executeJSON(URLFactory.HTTP url, Map<String, String> dataMap, VolleyResponseListener<JSONObject> listener) {
        return executeJSON(url.getMethod(), url.getUrl(), dataMap, listener);
    }

    public static Request<JSONObject> executeJSON(Method method, String url, Map<String, String> dataMap, VolleyResponseListener<JSONObject> listener) {
        Request<JSONObject> request = getInstance().createJSONRequest(Method.toRequestMethod(method), url, dataMap, listener);
        getInstance().run(request);
        return request;
    }

    public static void executeString(URLFactory.HTTP url, String key, String value,  VolleyResponseListener<String> listener) {
        Map<String, String> hashMap = Maps.newHashMap();
        hashMap.put(key, value);

        // Unlike the JSON path, this one-entry map is added without the empty check in
        // createJSONRequest.
        StringRequest request = new StringRequest(Method.toRequestMethod(url.getMethod()), url.getUrl(), listener);
        request.addParam(hashMap);

        App.addRequestQueue(request);
    }

    public static void executeString(URLFactory.HTTP url,  VolleyResponseListener<String> listener) {
        StringRequest request = new StringRequest(Method.toRequestMethod(url.getMethod()), url.getUrl(), listener);
        App.addRequestQueue(request);
    }

    private Request<JSONObject> createJSONRequest(int method, String url, Map<String, String> dataMap, VolleyResponseListener<JSONObject> listener) {
        JSONRequest request = new JSONRequest(method, url, listener);

        // Parameters are attached only for a non-null, non-empty map, so the null dataMap passed
        // by the URL-only overloads sends none.
        if (null != dataMap && false == dataMap.isEmpty())
            request.addParam(dataMap);

        return request;
    }

    private <T extends Object> void run(Request<T> request) {
        App.addRequestQueue(request);
    }
}
