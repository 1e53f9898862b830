// Stand-in for the QQ wallet pay SDK (mqqopenpay jar), which can't be had.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseApi;

/** A QQ wallet payment request, filled from the server's order info. */
public class PayApi extends BaseApi {

    public String nonce;
    public long timeStamp;
    public String tokenId;
    public String pubAcc;
    public String pubAccHint;
    public String bargainorId;
    public String sig;
    public String sigType;

    @Override
    public boolean checkParams() {
        return super.checkParams() && notEmpty(nonce) && timeStamp > 0 && notEmpty(tokenId)
                && notEmpty(bargainorId) && notEmpty(sig) && notEmpty(sigType);
    }
}
