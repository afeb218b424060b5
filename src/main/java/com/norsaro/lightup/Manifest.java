/*
 * Holds the app's custom permission names as string constants, grouped in a nested permission
 * class.
 */
package com.norsaro.lightup;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.norsaro.lightup.permission.C2D_MESSAGE";
        public static final String MAP_RECEIVE="com.norsaro.lightup.permission.MAP_RECEIVE";
    }
}
