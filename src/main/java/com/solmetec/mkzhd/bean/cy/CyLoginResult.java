/*
 * Holds a login response's access token, its expires_in value and an error message.
 */
package com.solmetec.mkzhd.bean.cy;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.solmetec.mkzhd.common.MkzConvertNoData;

@Keep
public class CyLoginResult extends MkzConvertNoData<CyLoginResult> {

    private String access_token;
    private long expires_in;
    private String error_msg;

    public String getToken() {
        return access_token;
    }

    public long getExpireTime() {
        return expires_in;
    }

    public String getErrorMsg() {
        return error_msg;
    }

    /**
     * Success depends on the token alone: a null or empty token means failure whatever error_msg
     * holds.
     */
    public boolean isSuccess() {
        return !TextUtils.isEmpty(access_token);
    }

}
