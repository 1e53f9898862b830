// Stand-in for the QQ wallet pay SDK (mqqopenpay jar), which can't be had.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

/** Result of a QQ wallet payment. */
public class PayResponse extends BaseResponse {
}
