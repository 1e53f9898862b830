// Stand-in for the Alipay SDK (com.alipay.sdk:alipaysdk-android), which can't be had.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Alipay payment. No Alipay client can be reached, so every payment comes back with
 * resultStatus "6001" (the user cancelled), unless a test calls setTestResultStatus first.
 */
public class PayTask {

    private static volatile String testResultStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus the next payments return ("9000" = paid). */
    public static void setTestResultStatus(String resultStatus) {
        testResultStatus = resultStatus;
    }

    /**
     * Ignores orderInfo and returns at once; the SDK's payV2 opens Alipay and blocks until payment
     * ends.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = testResultStatus != null ? testResultStatus : "6001";
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "支付未完成");
        return result;
    }
}
