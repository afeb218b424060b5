/*
 * Request whose response the shared STRING_PARSER turns into a String, delivering to the success
 * and error listeners taken from the given listener.
 */
package com.norsaro.lightup.net.volley.request;

import com.norsaro.lightup.net.volley.DelegatingRequest;
import com.norsaro.lightup.net.volley.VolleyResponseListener;

public class StringRequest extends DelegatingRequest<String> {
    public StringRequest(int method, String url, VolleyResponseListener<String> listener) {
        super(method, url, NetworkResponseParser.STRING_PARSER, listener.getListener(),
                listener.getErrorListener());
    }
}
