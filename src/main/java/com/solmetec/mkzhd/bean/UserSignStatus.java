package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.umeng.umzid.cache.vg;
import com.umeng.umzid.cache.vl;
import com.umeng.umzid.cache.vo;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ConvertData;

/**
 * The status is a plain int, so it is read straight from "data".
 */
@Keep
public class UserSignStatus extends BaseResult implements ConvertData<UserSignStatus> {

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public UserSignStatus convert(vl originResult) throws Exception {
        vo jsonObject = originResult.k();
        String code = jsonObject.b("code").b();
        String message = jsonObject.b("message").b();
        UserSignStatus result;
        if (jsonObject.a("data")) {
            vo dataObj = jsonObject.b("data").k();
            result = new vg().a(dataObj, UserSignStatus.class);
            result.setMessage(message);
            result.setCode(code);
        } else {
            result = this;
            this.setCode(code);
            this.setMessage(message);
        }
        return result;
    }
}
