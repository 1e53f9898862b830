// Stand-in for the QQ wallet pay SDK (mqqopenpay jar), which can't be had.
package com.tencent.mobileqq.openpay.data.base;

/** Common fields of a request handed to IOpenApi.execApi. */
public abstract class BaseApi {

    public String appId;
    public String serialNumber;
    public String callbackScheme;

    public boolean checkParams() {
        return notEmpty(appId) && notEmpty(serialNumber) && notEmpty(callbackScheme);
    }

    protected static boolean notEmpty(String value) {
        return value != null && value.length() > 0;
    }
}
