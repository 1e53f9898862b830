package com.solmetec.library.sensors_data_utils;

/**
 * Marks a bean that carries analytics trace info.
 */
public interface TraceInfoProvider {
}
