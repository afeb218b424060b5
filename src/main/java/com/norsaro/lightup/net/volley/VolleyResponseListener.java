/*
 * Supplies the Volley success and error listeners for a request.
 */
package com.norsaro.lightup.net.volley;

import com.android.volley.Response;

public interface VolleyResponseListener<T> {
    public Response.Listener<T> getListener();
    public Response.ErrorListener getErrorListener();
}
