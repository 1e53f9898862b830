// Stand-in for the app's backend, which can't be had: small helpers that build the JSON answers.
package com.solmetec.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Collection;
import java.util.Map;

/** Builds Gson trees from plain Java values; null values are left out, never written as null. */
final class Json {
    private Json() {
    }

    /** obj("k1", v1, "k2", v2, ...): an object whose null values are skipped. */
    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(o, (String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    static JsonObject put(JsonObject o, String key, Object value) {
        JsonElement e = of(value);
        if (!e.isJsonNull()) {
            o.add(key, e);
        }
        return o;
    }

    static JsonArray arr(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object item : items) {
            a.add(of(item));
        }
        return a;
    }

    /** Numbers and booleans are sent as strings, as the app's beans mostly hold strings. */
    static JsonElement of(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        } else if (value instanceof JsonElement) {
            return (JsonElement) value;
        } else if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value ? "1" : "0");
        } else if (value instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                put(o, String.valueOf(entry.getKey()), entry.getValue());
            }
            return o;
        } else if (value instanceof Collection) {
            return arr((Collection<?>) value);
        }
        return new JsonPrimitive(String.valueOf(value));
    }

    /** A list answer in the app's paged shape: {"count": n, "list": [...]}. */
    static JsonObject page(int count, Collection<?> list) {
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        o.add("list", arr(list));
        return o;
    }

    static String str(JsonObject o, String key, String fallback) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }
}
