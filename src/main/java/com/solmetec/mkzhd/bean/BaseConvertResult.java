package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.umeng.umzid.cache.vg;
import com.umeng.umzid.cache.vl;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ConvertData;

/**
 * Result that parses itself from a reader by handing it to vg.
 */
@Keep
public class BaseConvertResult extends BaseResult implements ConvertData<BaseConvertResult> {
    @Override
    public BaseConvertResult convert(vl rd) throws Exception {
        // A new vg is created on every call.
        vg gson = new vg();
        return gson.a(rd, BaseConvertResult.class);
    }
}
