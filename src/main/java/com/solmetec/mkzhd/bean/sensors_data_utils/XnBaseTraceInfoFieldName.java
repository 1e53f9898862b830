/*
 * SOURCE-retention annotation used only to hold the trace-info JSON key constant, which is
 * implicitly public static final.
 */
package com.solmetec.mkzhd.bean.sensors_data_utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface XnBaseTraceInfoFieldName {
    /**
     * 特别注意，为了防止系统字段与本地定义的字段 命名冲突问题，导致上传数据异常，故进行此类字段过滤
     */
    String XN_ANDROID_TRACE_INFO_FIELD_NAME = "xn_android_trace_info_field_name";
}
