/*
 * Before upload, rewrites a Gson tree in place so that nested JSON objects carrying a "comic_id"
 * get a deep-copied trace-info object under "xn_android_trace_info_field_name". adjustXnTraceInfo
 * first checks that the declared type is tagged. It then picks the data node or the whole root and
 * collects the root's own trace fields as the default. Objects are handled by
 * addTraceInfoToInnerJsonObject_level_1, which prefers the object's own trace fields over the
 * inherited default. Its children are walked by addTraceInfoToInnerJsonArray_level_2, and arrays
 * by splitOuterJsonArray_Level_1. The three walkers call each other recursively down the tree.
 */
package com.solmetec.mkzhd.bean.sensors_data_utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 根据 指定的类型 追加指定节点 数据 xn_android_trace_info_field_name
 */
public class XnBaseTraceInfoJsonUtils {

    // =================================================================================================================
    // ===============================================  `神策` 上传 前 对 数据 对象 xn_android_trace_info_field_name 节点 修改 start ===============
    // =================================================================================================================

    private static JsonObject getTraceInfoJsonObject(JsonObject objectElement) {
        // Stays null when none of the trace field names is present; callers read null as "no own
        // trace info, use the inherited one".
        JsonObject traceInfoJsonObject = null;
        if (objectElement.isJsonObject()) {
            final String[] traceInfoItemNameArray = XnBaseTraceInfoBean.getTraceInfoItemNameArray();
            String fieldName = null;
            // With bhv_data as the only name, an object holding "bhv_data" yields {"bhv_data":
            // <same element>}; the value is added by reference, not copied, until
            // addTraceInfoJsonObject deep-copies it.
            for (int index = 0, lengthOfArray = traceInfoItemNameArray.length; index < lengthOfArray; ++index) {
                fieldName = traceInfoItemNameArray[index];

                if (objectElement.has(fieldName)) {
                    if (traceInfoJsonObject == null) {
                        traceInfoJsonObject = new JsonObject();
                    }
                    traceInfoJsonObject.add(fieldName, objectElement.get(fieldName));
                }
            }

        }
        return traceInfoJsonObject;
    }


    /**
     * 获取 共有的 trace_info 信息 内容
     */
    public static JsonObject getTraceInfoJsonObjectByElement(JsonElement jsonElement) {
        JsonObject traceInfoJsonObject = null;
        // Arrays, primitives and JsonNull give null.
        if (jsonElement.isJsonObject()) {
            traceInfoJsonObject = getTraceInfoJsonObject(jsonElement.getAsJsonObject());
        }
        return traceInfoJsonObject;
    }

    private static boolean isJsonElementContainsNeedTraceInfoBean(JsonElement jsonElement) {
        boolean isJsonElementContainsNeedTraceInfoBean = false;
        // Only JSON objects can qualify; null, JsonNull, primitives and arrays always give false.
        if (jsonElement != null && !jsonElement.isJsonNull() && !jsonElement.isJsonPrimitive() && !jsonElement.isJsonArray()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            Set<Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
            String[] needTraceInfoBeanFieldNameArray = XnBaseTraceInfoBean.getNeedTraceInfoBeanFieldNameArray();
            int lengthNeedTraceInfoBean = needTraceInfoBeanFieldNameArray.length;
            String needName = null;
            // For each required name, all entries are scanned; the inner break stops the scan and
            // the outer check ends the search on the first match.
            for (int index = 0; index < lengthNeedTraceInfoBean; ++index) {
                needName = needTraceInfoBeanFieldNameArray[index];
                Iterator<Entry<String, JsonElement>> iterator = entrySet.iterator();
                while (iterator.hasNext()) {
                    Entry<String, JsonElement> entry = iterator.next();
                    String key = entry.getKey();
                    if (needName.equals(key)) {
                        isJsonElementContainsNeedTraceInfoBean = true;
                        break;
                    }
                }

                if (isJsonElementContainsNeedTraceInfoBean) {
                    break;
                }
            }

        }

        return isJsonElementContainsNeedTraceInfoBean;
    }

    /**
     * The returned flag comes from the first element only: [{"comic_id":1},{"title":"x"}] gives
     * true and [{"title":"x"},{"comic_id":1}] gives false. Every object element is still processed
     * with the passed trace info.
     */
    private static boolean splitOuterJsonArray_Level_1(JsonArray jsonArray, JsonObject traceInfoJsonObject) {

        JsonElement jsonElementTraceInfoBean_ = null;
        Boolean isJsonArrayElementContainsNeedTraceInfoBean = null;

        // 是否需要 trace_info 只看 数组 第一个 元素
        int sizeOfJsonArray = jsonArray.size();
        for (int index = 0; index < sizeOfJsonArray; ++index) {
            jsonElementTraceInfoBean_ = jsonArray.get(index);
            // Evaluated once, for index 0, and never recomputed for later elements.
            if (isJsonArrayElementContainsNeedTraceInfoBean == null) {
                isJsonArrayElementContainsNeedTraceInfoBean = isJsonElementContainsNeedTraceInfoBean(jsonElementTraceInfoBean_);
            }

            if (jsonElementTraceInfoBean_.isJsonObject()) {
                // Level_1 [ {... } ]
                //           Level_2   ^
                addTraceInfoToInnerJsonObject_level_1(jsonElementTraceInfoBean_.getAsJsonObject(), traceInfoJsonObject);
            }
        }

        // An empty array leaves the flag null, which maps to false.
        return isJsonArrayElementContainsNeedTraceInfoBean == null ? false : isJsonArrayElementContainsNeedTraceInfoBean;
    }


    /**
     * 主要是 处理 Level_1 对象 及其 内部 的 对象 与 数组 节点
     *
     * @param objectElement        objectElement
     * @param traceInfoJsonElement 当前对象 自身 没有 trace_info 字段 时 使用 的 trace_info 对象
     */
    private static void addTraceInfoToInnerJsonObject_level_1(
            JsonObject objectElement,
            JsonObject traceInfoJsonElement) {

        // 获取内部 存在 的 指定trace_info 字段 节点 组成的 对象
        final JsonObject currentHaveTraceInfoJsonObject = getTraceInfoJsonObject(objectElement);

        // 优先 以当前 节点内部自己的 trace_info 节点内容 为主 当前不存在 则使用 强制指定的 traceInfoJsonObject 字段值 作为基础上传数据
        final JsonObject finalRealUseTraceInfoJsonObject = (currentHaveTraceInfoJsonObject != null) ? currentHaveTraceInfoJsonObject : traceInfoJsonElement;

        // tag 针对 Level 2 添加
        boolean isNeedToCheckUpSelfFirstLevelForJsonObjectArray = addTraceInfoToInnerJsonArray_level_2(objectElement, finalRealUseTraceInfoJsonObject);

        // If a child array's first element needed trace info, this object is tagged too even
        // without its own comic_id: {"list":[{"comic_id":1}]} tags both the list element and the
        // outer object. The key is added only after the child walk returns, so level_2 never sees
        // its entry set change while iterating.
        final boolean currentIsNeedTraceInfo = isNeedToCheckUpSelfFirstLevelForJsonObjectArray ? isNeedToCheckUpSelfFirstLevelForJsonObjectArray : isJsonElementContainsNeedTraceInfoBean(objectElement);
        if (currentIsNeedTraceInfo) {
            // Null when the object has no trace fields of its own and no default was inherited;
            // nothing is added then.
            if (finalRealUseTraceInfoJsonObject != null) {
                addTraceInfoJsonObject(objectElement, finalRealUseTraceInfoJsonObject);
            }
        }
    }


    /**
     * Returns the flag of the last array child seen, since each array child overwrites it:
     * {"a":[{"comic_id":1}],"b":[]} returns false. Object children never change the flag.
     */
    private static boolean addTraceInfoToInnerJsonArray_level_2(JsonObject jsonObjectOrigin, JsonObject traceInfoJsonElement) {
        boolean isNeedToCheckUp = false;
        List<String> allName = XnBaseTraceInfoBean.getAllTraceKeyName();

        Set<Entry<String, JsonElement>> entrySet = jsonObjectOrigin.entrySet();
        Iterator<Entry<String, JsonElement>> iterator = entrySet.iterator();

        String nameKey = null;
        JsonElement jsonElementStepTwo = null;
        while (iterator.hasNext()) {
            Entry<String, JsonElement> jsonElementEntry = iterator.next();
            jsonElementStepTwo = jsonElementEntry.getValue();
            nameKey = jsonElementEntry.getKey();

            // Skips bhv_data and the wrapper key, so existing trace data is neither descended into
            // nor given trace info itself.
            if (allName.contains(nameKey)) {
                continue;
            }

            if (jsonElementStepTwo.isJsonObject()) {
                // Child objects receive this object's chosen trace info as their fallback, so an
                // object's own trace fields flow down to its descendants.
                addTraceInfoToInnerJsonObject_level_1(jsonElementStepTwo.getAsJsonObject(), traceInfoJsonElement);
            } else if (jsonElementStepTwo.isJsonArray()) {
                isNeedToCheckUp = splitOuterJsonArray_Level_1(jsonElementStepTwo.getAsJsonArray(), traceInfoJsonElement);
            }

        }

        return isNeedToCheckUp;
    }


    private static void addTraceInfoJsonObject(JsonObject jsonElement, JsonObject realUseTraceInfoJsonObjectDeepCopy) {
        // Each target gets its own copy, so the trace objects inserted at different nodes share no
        // JsonElement instances.
        JsonElement jsonElement_deep_copy_trace_info = JsonObjectDeepCopyHelper.deepCopyJsonElement(realUseTraceInfoJsonObjectDeepCopy);
        if (jsonElement == null || jsonElement_deep_copy_trace_info == null || jsonElement_deep_copy_trace_info.isJsonNull()) {
            return;
        }

        // JsonObject.add replaces any value already stored under the trace key.
        jsonElement.add(XnBaseTraceInfoBean.getFiledName(), jsonElement_deep_copy_trace_info);
    }


    public static void adjustDataXnTraceInfo(JsonElement json, JsonObject traceInfo) {
        // Only objects and arrays are walked; a primitive or JsonNull root is left unchanged.
        if (json.isJsonObject()) {// {} 对象
            JsonObject item_1 = (JsonObject) json;
            addTraceInfoToInnerJsonObject_level_1(item_1, traceInfo);
        } else if (json.isJsonArray()) {// [] 数组
            JsonArray item_2 = (JsonArray) json;
            splitOuterJsonArray_Level_1(item_2, traceInfo);
        }
    }

    /**
     * 限制 神策 处理
     *
     * @param typeOfT 用于获取范型
     * @param dataKeyName 数据 节点 的 key，不存在 时 处理 整个 对象
     */
    public static void adjustXnTraceInfo(Type typeOfT, String dataKeyName, JsonElement json) {
        // A type neither tagged itself nor parameterized by a tagged type leaves the JSON
        // untouched.
        Class classXnTraceInfo = getXnBaseTraceInfoBeanTagClass(typeOfT);
        if (classXnTraceInfo == null) {
            // 直接返回
            return;
        }

        if (!json.isJsonObject()) {
            return;
        }


        JsonElement realRootForXnTraceInfoJsonElementNode = null;
        JsonObject jsonObjectOrigin = json.getAsJsonObject();
        // For root {"code":0,"data":{...},"bhv_data":{...}} and dataKeyName "data", the walk
        // starts at the "data" node. Without that key, the whole root is walked.
        if (jsonObjectOrigin.has(dataKeyName)) {
            realRootForXnTraceInfoJsonElementNode = jsonObjectOrigin.get(dataKeyName);
        } else {
            realRootForXnTraceInfoJsonElementNode = json;
        }

        // The default trace info always comes from the root object, not from the selected data
        // node.
        JsonObject traceInfoJsonObject = getTraceInfoJsonObject(jsonObjectOrigin);
        adjustDataXnTraceInfo(realRootForXnTraceInfoJsonElementNode, traceInfoJsonObject);
    }


    /**
     * {@link XnBaseTraceInfoBeanTag} 的范型检查
     * <p>
     * 目前 仅仅支持 一级 的 范型
     *
     * @return 获取 第一个 Class 是 XnBaseTraceInfoBeanTag 的类型
     */
    public static Class getXnBaseTraceInfoBeanTagClass(Type typeOfT) {
        Class rawType = $Gson$Types.getRawType(typeOfT);
        //  ParameterizedType => Request<User>
        if (typeOfT instanceof ParameterizedType) {
            ParameterizedType typeInstance = (ParameterizedType) typeOfT;
            Type[] actualTypeArguments = typeInstance.getActualTypeArguments();
            if (actualTypeArguments.length > 0) {
                int lengthOfArray = actualTypeArguments.length;
                Class<XnBaseTraceInfoBeanTag> traceInfoBeanTagClass = null;
                Class parameterizedTypeClass = null;
                for (int index = 0; index < lengthOfArray; ++index) {
                    traceInfoBeanTagClass = XnBaseTraceInfoBeanTag.class;
                    parameterizedTypeClass = $Gson$Types.getRawType(actualTypeArguments[index]);
                    if (traceInfoBeanTagClass.isAssignableFrom(parameterizedTypeClass)) {
                        return parameterizedTypeClass;
                    }
                }

            }
        }

        final Class<XnBaseTraceInfoBeanTag> traceInfoBeanTagClass = XnBaseTraceInfoBeanTag.class;

        // User implements XnBaseTraceInfoBeanTag
        if (traceInfoBeanTagClass.isAssignableFrom(rawType)) {
            return rawType;
        }

        return null;
    }


    // =================================================================================================================
    // ===============================================  `神策` 上传 前 对 数据 对象 xn_android_trace_info_field_name 节点 修改 end ===============
    // =================================================================================================================
}
