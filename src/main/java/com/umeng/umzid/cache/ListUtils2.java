/*
 * Removes duplicates from a list, keeping the first occurrence of each element in its original
 * order, with equality judged by equals and hashCode.
 */
package com.umeng.umzid.cache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListUtils2 {
    public static <T> List<T> removeDuplicates(List<T> list) {
        Set<T> set = new HashSet<T>();
        set.clear();
        List<T> newList = new ArrayList<T>();
        newList.clear();
        // For example, [b, a, b, c, a] becomes [b, a, c]; a null list throws.
        for (T element : list) {
            if (set.add(element)) {
                newList.add(element);
            }
        }
        return newList;
    }
}
