/*
 * Null-tolerant emptiness checks that delegate to TextUtils, so null and a zero-length sequence
 * both count as empty.
 */
package com.solmetec.library.utils;

import android.text.TextUtils;

/**
 * String checks.
 */
public final class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !TextUtils.isEmpty(s);
    }
}
