/*
 * Hooks for a request's success or failure, followed by an end hook.
 */
package com.norsaro.lightup.net.volley;

import com.android.volley.VolleyError;

public interface ResponseListener<T> {
    public void onResponse(T response);
    public void onErrorResponse(VolleyError volleyError);

    public void onEndResponse();
}
