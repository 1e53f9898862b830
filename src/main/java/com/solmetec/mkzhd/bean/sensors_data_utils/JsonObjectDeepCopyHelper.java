/*
 * Copies a Gson tree so that later edits to the copy do not reach the source. deepCopyJsonElement
 * dispatches on the element kind, and objects and arrays are rebuilt recursively through the
 * private helpers. Primitives are returned as the same instance, and JsonNull or null input is
 * returned unchanged. XnBaseTraceInfoJsonUtils uses this copy before inserting a trace-info object
 * into each target node.
 */
package com.solmetec.mkzhd.bean.sensors_data_utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class JsonObjectDeepCopyHelper {
    public JsonObjectDeepCopyHelper() {
    }

    private static JsonElement deepCopyJsonArray(JsonArray jsonArray) {
        int jsonArraySize = jsonArray.size();
        // Both branches return a new JsonArray, so even an empty source array is never shared with
        // the copy.
        if (jsonArraySize > 0) {
            JsonArray newJsonArray = new JsonArray();

            // Each element goes back through deepCopyJsonElement, so arrays nested inside arrays
            // are copied to any depth.
            for (int index_1 = 0; index_1 < jsonArraySize; ++index_1) {
                newJsonArray.add(deepCopyJsonElement(jsonArray.get(index_1)));
            }

            return newJsonArray;
        } else {
            return new JsonArray();
        }
    }

    public static JsonElement deepCopyJsonElement(JsonElement jsonElement) {
        if (jsonElement instanceof JsonObject) {
            return deepCopyJsonObject(jsonElement.getAsJsonObject());
        } else if (jsonElement instanceof JsonArray) {
            return deepCopyJsonArray(jsonElement.getAsJsonArray());
        } else {
            // A JsonPrimitive goes through deepCopyJsonPrimitive; anything else (JsonNull, or null
            // input that fails every instanceof) is returned as is.
            return (JsonElement) (jsonElement instanceof JsonPrimitive ? deepCopyJsonPrimitive(jsonElement.getAsJsonPrimitive()) : jsonElement);
        }
    }

    private static JsonElement deepCopyJsonObject(JsonObject jsonObject) {
        JsonObject newJsonObject = new JsonObject();
        Set<Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
        Iterator iterator = entrySet.iterator();

        while (true) {
            while (iterator.hasNext()) {
                Entry<String, JsonElement> entry = (Entry) iterator.next();
                JsonElement entryValue = entry.getValue();
                // Entries whose value is JsonNull match none of the three branches and are not
                // written to the copy.
                if (entryValue instanceof JsonObject) {
                    newJsonObject.add(entry.getKey(), deepCopyJsonObject(entryValue.getAsJsonObject()));
                } else if (entryValue instanceof JsonArray) {
                    newJsonObject.add(entry.getKey(), deepCopyJsonArray(entryValue.getAsJsonArray()));
                } else if (entryValue instanceof JsonPrimitive) {
                    newJsonObject.add(entry.getKey(), deepCopyJsonPrimitive(entryValue.getAsJsonPrimitive()));
                }
            }

            return newJsonObject;
        }
    }


    private static JsonElement deepCopyJsonPrimitive(JsonPrimitive jsonPrimitive) {
        // 基本类型不可变，直接复用
        return jsonPrimitive;
    }
}
