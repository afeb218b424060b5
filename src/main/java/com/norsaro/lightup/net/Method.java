/*
 * Mirrors the HTTP verbs as an enum and converts in both directions between it and the int
 * constants of Volley's Request.Method.
 */
package com.norsaro.lightup.net;

import com.android.volley.Request;

public enum Method {
    GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE, PATCH;

    /**
     * Enum to Volley int. A null argument throws NullPointerException from the switch, and none of
     * the eight constants reaches the default branch.
     */
    public static int toRequestMethod(final Method method) {
        int value;
        switch (method) {
            case GET:
                value = Request.Method.GET;
                break;
            case POST:
                value = Request.Method.POST;
                break;
            case PUT:
                value = Request.Method.PUT;
                break;
            case DELETE:
                value = Request.Method.DELETE;
                break;
            case HEAD:
                value = Request.Method.HEAD;
                break;
            case OPTIONS:
                value = Request.Method.OPTIONS;
                break;
            case TRACE:
                value = Request.Method.TRACE;
                break;
            case PATCH:
                value = Request.Method.PATCH;
                break;
            default:
                value = Request.Method.GET;
        }

        return value;
    }

    /**
     * Overloads the enum's built-in valueOf(String) for Volley ints. Any int other than the eight
     * known constants yields GET instead of an exception, so the two conversions round-trip only
     * for those eight values.
     */
    public static Method valueOf(int method) {
        Method value;
        switch (method) {
            case Request.Method.GET:
                value = GET;
                break;
            case Request.Method.POST:
                value = POST;
                break;
            case Request.Method.PUT:
                value = PUT;
                break;
            case Request.Method.DELETE:
                value = DELETE;
                break;
            case Request.Method.HEAD:
                value = HEAD;
                break;
            case Request.Method.OPTIONS:
                value = OPTIONS;
                break;
            case Request.Method.TRACE:
                value = TRACE;
                break;
            case Request.Method.PATCH:
                value = PATCH;
                break;
            default:
                value = GET;
                break;
        }

        return value;
    }
}
