package com.solmetec.library.base.bean;

import android.support.annotation.Keep;

import com.umeng.umzid.cache.vl;

/**
 * 转换数据
 */
@Keep
public interface ConvertData<T> {

    /**
     * Implementations may throw any exception, and callers must handle it.
     */
    public T convert(vl data) throws Exception;
}
