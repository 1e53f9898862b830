/*
 * Base response bean holding a string code and message, with setters; isSuccess checks the code
 * against CODE_SUCCESS.
 */
package com.solmetec.library.base.bean;

import android.support.annotation.Keep;

/**
 * The envelope every backend answer carries: {code, message, data}. A call succeeded when its
 * code is "200".
 */
@Keep
public class BaseResult {
    public static final String CODE_SUCCESS = "200";

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * This is an exact text comparison, so a null code or any other string, even one with extra
     * spaces, gives false.
     */
    public boolean isSuccess() {
        return CODE_SUCCESS.equals(code);
    }
}
