/*
 * Declares an empty generic interface that has no methods.
 */
package com.umeng.umzid.cache;

public interface Marker<T> {
}
