/*
 * Lets a response class parse itself from the whole JSON body with Gson, using its own runtime
 * class as the target type.
 */
package com.solmetec.mkzhd.common;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.solmetec.library.base.bean.ConvertData;

/**
 * Base of answers that have no {code, message, data} envelope: the whole JSON is parsed into the subclass.
 */
@Keep
public abstract class MkzConvertNoData<T> implements ConvertData<T> {

    @Override
    @SuppressWarnings("unchecked")
    public T convert(JsonElement data) throws Exception {
        // getClass() is the concrete subclass, so a new instance of that subclass is built from
        // the JSON, with a fresh Gson made per call. The cast to T is unchecked. If T is not that
        // subclass, the mismatch only shows where the caller uses the result.
        return (T) new Gson().fromJson(data, getClass());
    }
}
