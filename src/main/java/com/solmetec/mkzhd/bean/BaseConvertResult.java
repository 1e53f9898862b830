package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ConvertData;

/**
 * Result that parses itself from a reader by handing it to Gson.
 */
@Keep
public class BaseConvertResult extends BaseResult implements ConvertData<BaseConvertResult> {
    @Override
    public BaseConvertResult convert(JsonElement rd) throws Exception {
        // A new Gson is created on every call.
        Gson gson = new Gson();
        return gson.fromJson(rd, BaseConvertResult.class);
    }
}
