package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.umeng.umzid.cache.Gson;
import com.umeng.umzid.cache.JsonValue;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ConvertData;

/**
 * Response to a password change; the new sign is inside data.
 */
@Keep
public class ModifyPasswordResult extends BaseResult implements ConvertData<ModifyPasswordResult> {

    private Data data;

    public String getSign() {
        // Returns "" when data is missing.
        return data != null ? data.sign : "";
    }

    @Override
    public ModifyPasswordResult convert(JsonValue t) throws Exception {
        return new Gson().fromJson(t, ModifyPasswordResult.class);
    }

    @Keep
    private static class Data {
        private String sign;
    }
}
