package com.solmetec.library.sensors_data_utils;

/**
 * Marks a page result whose items carry analytics trace info.
 */
public interface PageDataSource<T> {
}
