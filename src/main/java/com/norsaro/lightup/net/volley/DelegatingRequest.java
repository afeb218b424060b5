/*
 * Builds Volley requests whose parameters are collected with addParam before the request is queued
 * and read later by Volley through getUrl, getParams and getCacheKey. Response bytes go to the
 * given parser, and the parsed value goes to the listener on delivery. A failed call that carries
 * a body is turned into an error whose message is the server's own text.
 */
package com.norsaro.lightup.net.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norsaro.lightup.net.volley.parsers.JsonObjectParser;
import com.norsaro.lightup.net.volley.parsers.StringParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A Volley request whose response parsing is handed to a {@link NetworkResponseParser}.
 * Parameters go to the query string for GET and DELETE, and to a form body (UTF-8) otherwise.
 * Every request carries the {@link Header} map.
 */
public class DelegatingRequest<T> extends Request<T> {

    public interface NetworkResponseParser<T> {
        NetworkResponseParser<JSONObject> JSON_OBJECT_PARSER = new JsonObjectParser();
        NetworkResponseParser<String> STRING_PARSER = new StringParser();

        Response<T> parseResponse(NetworkResponse response);
    }

    private final NetworkResponseParser<T> mParser;
    private final Response.Listener<T> mListener;
    /**
     * Insertion order is kept, so query parameters appear in the order they were added; adding a
     * key again overwrites its value but keeps its first position.
     */
    private final Map<String, String> mParams = new LinkedHashMap<>();

    public DelegatingRequest(final int method, final String url, final NetworkResponseParser<T> parser,
                             final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mParser = parser;
        mListener = listener;
    }

    public void addParam(final String key, final String value) {
        mParams.put(key, value);
    }

    public void addParam(final Map<String, String> params) {
        mParams.putAll(params);
    }

    @Override
    public String getUrl() {
        String url = super.getUrl();
        // Body methods get the bare URL, since their parameters leave through getParams instead.
        if (!hasQueryParams() || mParams.isEmpty()) return url;

        StringBuilder builder = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            builder.append(separator).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            separator = '&';
        }
        return builder.toString();
    }

    @Override
    public String getCacheKey() {
        // The key holds the full URL with its query, so two GETs that differ only in parameters
        // never share a cache entry.
        return getMethod() + ":" + getUrl();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Header.getHeader();
    }

    @Override
    protected Map<String, String> getParams() {
        // Returning null keeps Volley from building a body, so query parameters are not sent a
        // second time.
        return hasQueryParams() ? null : mParams;
    }

    @Override
    protected Response<T> parseNetworkResponse(final NetworkResponse response) {
        return mParser.parseResponse(response);
    }

    @Override
    protected void deliverResponse(final T response) {
        mListener.onResponse(response);
    }

    /** The server's error text ({"data": {"error": ...}}) is the error's message, which callers show. */
    @Override
    protected VolleyError parseNetworkError(final VolleyError error) {
        // An error with no received body, such as a failed connection, passes through unchanged.
        if (error.networkResponse == null || error.networkResponse.data == null) {
            return error;
        }
        JSONObject data = null;
        try {
            // A body that is not JSON, or has no "data" object, leaves data null, and the new
            // error then has a null message.
            data = new JSONObject(new String(error.networkResponse.data, "UTF-8")).optJSONObject("data");
        } catch (Exception e) {
            // not the server's JSON
        }
        return new ServerMessageError(error.networkResponse, data == null ? null : data.optString("error", null));
    }

    private static final class ServerMessageError extends VolleyError {
        private final String mMessage;

        private ServerMessageError(final NetworkResponse response, final String message) {
            super(response);
            mMessage = message;
        }

        @Override
        public String getMessage() {
            // For a body {"data":{"error":"Wrong password"}} this returns "Wrong password".
            return mMessage;
        }
    }

    private boolean hasQueryParams() {
        return getMethod() == Method.GET || getMethod() == Method.DELETE;
    }

    private String encode(final String value) {
        try {
            // String.valueOf turns a null key or value into the text "null".
            return URLEncoder.encode(String.valueOf(value), getParamsEncoding());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
