/*
 * Password change response parsed whole by Gson; its nested data object carries a sign string.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ConvertData;

@Keep
public class ModifyPasswordResult extends BaseResult implements ConvertData<ModifyPasswordResult> {

    private Data data;

    /**
     * Gives an empty string when the response had no data object; a data object without sign still
     * gives null.
     */
    public String getSign() {
        return data != null ? data.sign : "";
    }

    @Override
    public ModifyPasswordResult convert(JsonElement t) throws Exception {
        return new Gson().fromJson(t, ModifyPasswordResult.class);
    }

    @Keep
    private static class Data {
        private String sign;
    }
}
