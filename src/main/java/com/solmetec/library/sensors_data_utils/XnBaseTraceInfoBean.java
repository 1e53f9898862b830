/*
 * Supplies the key names used for trace data: the public field names of the nested
 * XnTraceInfoBean, read once by reflection and kept in a static array, plus the serialized name of
 * the field that holds that nested bean. getAllTraceKeyName fills or reuses that cache through
 * getTraceInfoItemNameArray and then appends the constant from getFiledName as the last entry.
 */
package com.solmetec.library.sensors_data_utils;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * TraceInfoBean的基类
 */
@Keep
public class XnBaseTraceInfoBean implements Serializable, TraceInfoProvider{

    private static final long serialVersionUID = -737608207978496539L;

    /**
     * This key must stay equal to the string returned by getFiledName, because getAllTraceKeyName
     * reports that string as this field's key.
     */
    @SerializedName("xn_android_trace_info_field_name")
    public XnTraceInfoBean mXnTraceInfoBean;

    /**
     * Filled on the first call to getTraceInfoItemNameArray and never reset; callers get this same
     * array instance back, so writing into it changes every later result.
     */
    private static String[] traceInfoItemNameArray;//存放bean 字段名的数组


    //获取XnTraceInfoBean的所有字段名，再加上本类中该字段的序列化名
    public static List<String> getAllTraceKeyName(){

        String[] filedNames = getTraceInfoItemNameArray();//这个是bean 字段的名字 是个数组
        // One extra slot is reserved for the serialized name; for example, 3 reflected names give
        // length 4, with the serialized name at index 3.
        String[] allTraceKeyNames = new String[filedNames.length + 1];
        //把获得的字段名从0开始copy到全部字段名里面  return List<String> 形式
        System.arraycopy(filedNames, 0, allTraceKeyNames, 0, filedNames.length);
        allTraceKeyNames[allTraceKeyNames.length - 1] = getFiledName();
        // Arrays.asList returns a fixed-size list backed by the new array, so add or remove throws
        // UnsupportedOperationException.
        return Arrays.asList(allTraceKeyNames);
    }

    //把XnTraceInfoBean中的所有字段名存入一个String类型的数组中
    public static String[] getTraceInfoItemNameArray() {
        if (traceInfoItemNameArray == null){
            //通过反射获取XnTraceInfoBean中的字段
            Field[] fields = XnTraceInfoBean.class.getFields();
            int len = fields.length;
            traceInfoItemNameArray = new String[fields.length];
            //把XnTraceInfoBean中的字段名通过反射获取并存入一个String类型的数组中
            for (int i = 0; i < len; i++) {
                traceInfoItemNameArray[i] = fields[i].getName();
            }
        }
        return traceInfoItemNameArray;
    }


    //获取XnTraceInfoBean字段的序列化名
    public static String getFiledName() {
        return "xn_android_trace_info_field_name";
    }


    //返回需要的字段名的数组
    public static String[] getNeedTraceInfoBeanFieldNameArray(){
        return new String[]{"comic_id"};
    }

    @Keep
    public static class XnTraceInfoBean implements Serializable {

        private static final long serialVersionUID = 5874511380978653L;//序列化的id


        public static XnTraceInfoBean empty() {
            return new XnTraceInfoBean();
        }
    }


}
