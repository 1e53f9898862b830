/*
 * Converts a Gson JsonElement into a T, possibly throwing any exception.
 */
package com.solmetec.mkzhd;

import android.support.annotation.Keep;

import com.google.gson.JsonElement;

@Keep
public interface ConvertData<T> {
	T convert(JsonElement elementT) throws Exception;
}
