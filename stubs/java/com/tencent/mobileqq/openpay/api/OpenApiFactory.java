// Stand-in for the QQ wallet pay SDK (mqqopenpay jar), which can't be had.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.mobileqq.openpay.data.base.BaseApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

/**
 * Hands out the QQ wallet API. QQ reads as not installed and no payment is made, unless a test
 * calls setTestAnswer: then QQ reads as installed, execApi succeeds for valid requests, and
 * handleIntent reports a PayResponse that is successful only when the test said paid.
 */
public final class OpenApiFactory {

    private static volatile boolean testInstalled;
    private static volatile boolean testPaid;

    private OpenApiFactory() {
    }

    /** For tests only: how the simulated QQ client answers. */
    public static void setTestAnswer(boolean installed, boolean paid) {
        testInstalled = installed;
        testPaid = paid;
    }

    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                return testInstalled;
            }

            // apiName is ignored; the SDK checks that the installed QQ supports it.
            @Override
            public boolean isMobileQQSupportApi(String apiName) {
                return testInstalled;
            }

            @Override
            public boolean execApi(BaseApi api) {
                return testInstalled && api != null && api.checkParams();
            }

            // Reads nothing from the intent, where the SDK parses the response from it;
            // serialNumber is never set.
            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                if (intent == null || listener == null) {
                    return false;
                }
                PayResponse response = new PayResponse();
                response.retCode = testInstalled && testPaid ? 0 : -1;
                response.retMsg = response.retCode == 0 ? "paid" : "not paid";
                listener.onOpenResponse(response);
                return true;
            }
        };
    }
}
