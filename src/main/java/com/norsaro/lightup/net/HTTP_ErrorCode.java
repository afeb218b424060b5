/*
 * Maps a Volley failure to one of a fixed set of error kinds, each carrying the string resource id
 * of the message shown for it. getErrorCode does all the classifying, and the static predicates
 * below are built on it, so changing a branch there also changes isNetworkError,
 * isServerMaintenance and isUnauthorized.
 */
package com.norsaro.lightup.net;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.norsaro.lightup.R;

public enum HTTP_ErrorCode {

    ERROR_NO_CONNECTION(R.string.error_HTTP_no_connection),
    ERROR_SERVER(R.string.error_HTTP_server),
    ERROR_CLIENT(R.string.error_HTTP_client),
    ERROR_REQUEST_TIMEOUT(R.string.error_HTTP_request_timeout),
    ERROR_UNAUTHORIZED(R.string.error_HTTP_unauthorized),
    ERROR_SERVER_MAINTENANCE(R.string.error_HTTP_server_maintenance),
    ERROR_UNKNOWN(R.string.error_HTTP_unknown);

    private final int mErrorMsgRes;

    public int getErrorMsgRes() {
        return mErrorMsgRes;
    }

    HTTP_ErrorCode(int errorMsgRes) {
        mErrorMsgRes = errorMsgRes;
    }

    public static HTTP_ErrorCode getErrorCode(VolleyError error) {
        HTTP_ErrorCode errorCode;

        if (error == null) {
            errorCode = ERROR_UNKNOWN;
        } else if (error.networkResponse == null) {
            if (error.toString().contains("java.net.UnknownHostException") ||
                    (error.getMessage() != null && error.getMessage().contains("ERR_NAME_NOT_RESOLVED"))) {
                errorCode = ERROR_NO_CONNECTION;
            } else {
                errorCode = ERROR_SERVER;
            }
        } else {
            NetworkResponse response = error.networkResponse;

            // 901 is tested before the ranges because it falls outside both of them. For example,
            // 503 gives ERROR_SERVER, 408 gives ERROR_REQUEST_TIMEOUT, 401 gives
            // ERROR_UNAUTHORIZED and 404 gives ERROR_CLIENT, while 2xx or 3xx codes give
            // ERROR_UNKNOWN.
            if (response.statusCode == 901) {
                errorCode = ERROR_SERVER_MAINTENANCE;
            } else if (response.statusCode > 499 && response.statusCode < 600) {
                errorCode = ERROR_SERVER;
            } else if (response.statusCode > 399 && response.statusCode < 500) {
                if (response.statusCode == 408) {
                    errorCode = ERROR_REQUEST_TIMEOUT;
                } else if(response.statusCode == 401) {
                    errorCode = ERROR_UNAUTHORIZED;
                } else {
                    errorCode = ERROR_CLIENT;
                }
            } else {
                errorCode = ERROR_UNKNOWN;
            }
        }

        return errorCode;
    }

    public static boolean isNetworkError(VolleyError error) {
        return isNetworkError(getErrorCode(error));
    }

    /**
     * Client, unauthorized and unknown kinds are excluded. A null VolleyError becomes
     * ERROR_UNKNOWN, so it is not a network error.
     */
    public static boolean isNetworkError(HTTP_ErrorCode errorCode) {
        return (errorCode == ERROR_NO_CONNECTION
                || errorCode == ERROR_SERVER
                || errorCode == ERROR_REQUEST_TIMEOUT
                || errorCode == ERROR_SERVER_MAINTENANCE);
    }

    public static boolean isServerMaintenance(VolleyError error) {
        return getErrorCode(error) == ERROR_SERVER_MAINTENANCE;
    }

    public static boolean isUnauthorized(VolleyError error) {
        return getErrorCode(error) == ERROR_UNAUTHORIZED;
    }
}
