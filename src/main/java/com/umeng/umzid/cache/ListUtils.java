package com.umeng.umzid.cache;

import java.util.Collection;

/**
 * Collection checks.
 */
public final class ListUtils {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return c != null && !c.isEmpty();
    }
}
