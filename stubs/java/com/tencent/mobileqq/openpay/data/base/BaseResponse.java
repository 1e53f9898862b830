// Stand-in for the QQ wallet pay SDK (mqqopenpay jar), which can't be had.
package com.tencent.mobileqq.openpay.data.base;

/** Result handed to IOpenApiListener.onOpenResponse; retCode 0 means success. */
public abstract class BaseResponse {

    public int retCode = -1;
    public String retMsg;
    public String serialNumber;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
