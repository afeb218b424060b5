/*
 * Converts dp values and dimension resources to pixels using the given Resources; the int variants
 * round to nearest, so 7dp at density 1.5 gives 10.5 px, which becomes 11.
 */
package com.norsaro.lightup.util;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * @apiNote device 값으로 변환
 */
public class DimensionUtil {
    public static float dpToPx(Resources r, float dimenVal) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimenVal, r.getDisplayMetrics());
    }

    public static float dimenToPx(Resources r, int dimenResId) {
        return r.getDimension(dimenResId);
    }

    public static int dpToPx_int(Resources r, float dimenVal) {
        return Math.round(dpToPx(r, dimenVal));
    }

    public static int dimenToPx_int(Resources r, int dimenResId) {
        return Math.round(dimenToPx(r, dimenResId));
    }
}
