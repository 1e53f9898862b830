/*
 * Base Gson bean that carries trace data under the JSON key "xn_android_trace_info_field_name",
 * wrapping a BhvData in the nested XnTraceInfoBean. Because it implements XnBaseTraceInfoBeanTag,
 * response types built on it pass XnBaseTraceInfoJsonUtils.getXnBaseTraceInfoBeanTagClass. The
 * static name helpers read XnTraceInfoBean's public fields by reflection. XnBaseTraceInfoJsonUtils
 * uses them to find trace fields inside JSON objects and to skip them while walking.
 */
package com.solmetec.mkzhd.bean.sensors_data_utils;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.welsara.business.analytics.api.bean.BhvData;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@Keep
public class XnBaseTraceInfoBean implements Serializable, XnBaseTraceInfoBeanTag {

    private static final long serialVersionUID =  -737608207978496539L;

    /**
     * 特别注意，为了防止系统字段与本地定义的字段 命名冲突问题，导致上传数据异常，故进行此类字段过滤
     */

    private static String[] traceInfoItemNameArray = null;

    /**
     * Returns XnTraceInfoBean's public field names plus the wrapper key; with bhv_data as its only
     * public field this gives ["bhv_data", "xn_android_trace_info_field_name"]. Arrays.asList
     * makes the list fixed-size.
     */
    public static List<String> getAllTraceKeyName() {
        String[] nameArray_1 = getTraceInfoItemNameArray();
        String[] nameArray_2 = new String[nameArray_1.length + 1];
        System.arraycopy(nameArray_1, 0, nameArray_2, 0, nameArray_1.length);
        nameArray_2[nameArray_2.length - 1] = getFiledName();
        return Arrays.asList(nameArray_2);
    }

    @Keep
    public static class XnTraceInfoBean implements Serializable {
        private static final long serialVersionUID = 5874511380978653L;

        public BhvData bhv_data;

        public static XnTraceInfoBean empty() {
            return new XnTraceInfoBean();
        }
    }
    public BhvData getBhv_data() {
        // When no wrapper exists yet, this returns BhvData.emptyBhvData() instead of null; a
        // wrapper whose bhv_data was never set still yields null.
        return getBhv_data(mXnTraceInfoBean);
    }

    public static String[] getTraceInfoItemNameArray() {
        // Computed once and cached in the static field; later calls return the same array
        // instance.
        if (traceInfoItemNameArray == null) {
            // getFields lists only public fields, so the private static serialVersionUID is left
            // out and only bhv_data is reported.
            Field[] traceInfoFieldArray = XnTraceInfoBean.class.getFields();
            int arraySize = traceInfoFieldArray.length;
            traceInfoItemNameArray = new String[traceInfoFieldArray.length];

            for (int i = 0; i < arraySize; ++i) {
                traceInfoItemNameArray[i] = traceInfoFieldArray[i].getName();
            }
        }

        return traceInfoItemNameArray;
    }


    public void setBhv_data(BhvData bhv_data) {
        // Creates the wrapper on first use so the value lands in this instance's field and
        // survives serialization.
        if (mXnTraceInfoBean == null) {
            mXnTraceInfoBean = XnTraceInfoBean.empty();
        }
        setBhv_data(mXnTraceInfoBean, bhv_data);
    }

    /**
     * The serialized name must stay equal to XN_ANDROID_TRACE_INFO_FIELD_NAME, which getFiledName
     * returns and the JSON utilities insert and skip.
     */
    @SerializedName(value = "xn_android_trace_info_field_name")
    public XnTraceInfoBean mXnTraceInfoBean;

    public static BhvData getBhv_data(XnTraceInfoBean XnTraceInfoBean) {
        if (XnTraceInfoBean == null) {
            return BhvData.emptyBhvData();
        }
        return XnTraceInfoBean.bhv_data;
    }

    public static void setBhv_data(XnTraceInfoBean XnTraceInfoBean, BhvData bhv_data) {
        if (XnTraceInfoBean == null) {
            XnTraceInfoBean = XnTraceInfoBean.empty();
        }
        XnTraceInfoBean.bhv_data = bhv_data;
    }


    public static String getFiledName() {
        return XnBaseTraceInfoFieldName.XN_ANDROID_TRACE_INFO_FIELD_NAME;
    }

    /**
     * 目前 只有包含  此类节点才进行 追加  或者 更新 trace_info
     */
    public static String[] getNeedTraceInfoBeanFieldNameArray() {
        // Returns a new array on each call; isJsonElementContainsNeedTraceInfoBean reads it, so
        // only JSON objects with a "comic_id" key count as needing trace info.
        return new String[]{"comic_id"};
    }
}
