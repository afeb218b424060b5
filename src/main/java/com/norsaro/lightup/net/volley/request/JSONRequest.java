/*
 * Request whose network response the shared JSON_OBJECT_PARSER turns into a JSONObject, with the
 * success and error callbacks unpacked from the given listener.
 */
package com.norsaro.lightup.net.volley.request;

import com.norsaro.lightup.net.volley.DelegatingRequest;
import com.norsaro.lightup.net.volley.VolleyResponseListener;

import org.json.JSONObject;

public class JSONRequest extends DelegatingRequest<JSONObject> {
    public JSONRequest(int method, String url, VolleyResponseListener<JSONObject> listener) {
        super(method, url, NetworkResponseParser.JSON_OBJECT_PARSER, listener.getListener(),
                listener.getErrorListener());
    }
}
