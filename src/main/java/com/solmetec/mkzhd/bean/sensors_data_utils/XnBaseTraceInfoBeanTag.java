/*
 * Marker interface; getXnBaseTraceInfoBeanTagClass only accepts types that implement it.
 */
package com.solmetec.mkzhd.bean.sensors_data_utils;

public interface XnBaseTraceInfoBeanTag {

}
