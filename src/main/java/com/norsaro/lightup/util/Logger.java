/*
 * Writes messages to the Android log under one fixed tag at verbose, debug or error level.
 */
package com.norsaro.lightup.util;

import android.util.Log;

public final class Logger {
    private static final String TAG = "LightUp";

    private Logger() {
    }

    public static void v(final String message) {
        // String.valueOf lets a null message log as the text null.
        Log.v(TAG, String.valueOf(message));
    }

    public static void d(final String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(final String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(final String message, final Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }

    /**
     * Same as e(message, throwable) with the arguments in the other order.
     */
    public static void e(final Throwable throwable, final String message) {
        e(message, throwable);
    }
}
