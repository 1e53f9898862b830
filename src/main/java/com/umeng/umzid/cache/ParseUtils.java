/*
 * Parses numbers from text, returning the caller's fallback instead of throwing when the input is
 * null, empty or unparseable.
 */
package com.umeng.umzid.cache;

import android.text.TextUtils;

public final class ParseUtils {

    public static long parseLongOr(String str, long val) {
        if (!TextUtils.isEmpty(str)) {
            try {
                val = Long.parseLong(str);
            } catch (NumberFormatException e) {
            }
        }
        return val;
    }

    /**
     * For example, parseIntOr("12a", 5) and parseIntOr("2147483648", 5) both give 5, while "-7"
     * gives -7.
     */
    public static int parseIntOr(String str, int val) {
        if (!TextUtils.isEmpty(str)) {
            try {
                val = Integer.parseInt(str);
            } catch (NumberFormatException e) {
            }
        }
        return val;
    }

    /**
     * Float parsing also accepts exponent forms such as "1e3", which gives 1000.0.
     */
    public static float parseFloatOr(String str, float val) {
        if (!TextUtils.isEmpty(str)) {
            try {
                val = Float.parseFloat(str);
            } catch (NumberFormatException e) {
            }
        }
        return val;
    }

}
