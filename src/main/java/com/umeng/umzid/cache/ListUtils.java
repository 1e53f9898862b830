/*
 * Null-tolerant emptiness checks and a list difference; all are static and stateless.
 */
package com.umeng.umzid.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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

    /**
     * A new list of the items of all that mine does not contain, in their order; a null mine
     * takes nothing away.
     */
    public static <T> List<T> subtract(List<T> all, List<T> mine) {
        List<T> rest = new ArrayList<>();
        for (T item : all) {
            // contains uses equals, so duplicates of an item in all are kept or dropped together.
            // all must not be null, since the loop walks it.
            if (mine == null || !mine.contains(item)) {
                rest.add(item);
            }
        }
        return rest;
    }
}
