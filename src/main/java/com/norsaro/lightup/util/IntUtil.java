/*
 * Formats a long with US grouping separators, so 1234567 becomes "1,234,567".
 */
package com.norsaro.lightup.util;

import java.text.NumberFormat;
import java.util.Locale;

public final class IntUtil {
    public static String numberFormat(long number) {
        NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        return formatter.format(number);
    }
}
