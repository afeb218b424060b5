package com.norsaro.lightup.util;

import java.text.NumberFormat;
import java.util.Locale;

public final class IntUtil {
    public static String numberFormat(long lNumber) {
        NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        String sFormatNumber = formatter.format(lNumber);
        return sFormatNumber;
    }
}
