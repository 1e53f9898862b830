/*
 * Converts a Gson JsonElement into a T and may throw any exception.
 */
package com.solmetec.library.base.bean;

import android.support.annotation.Keep;

import com.google.gson.JsonElement;

/**
 * 转换数据
 */
@Keep
public interface ConvertData<T> {

    public T convert(JsonElement data) throws Exception;
}
