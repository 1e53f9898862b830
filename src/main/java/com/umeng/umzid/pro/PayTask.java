/*
 * Sends a user-payment custom event with the amount as given, a string that is not parsed, along
 * with the numeric payType, the uid and a rewardType property set to "month". uid is put
 * unconditionally, so a null uid is dropped from the object by JSONObject.put.
 */
package com.umeng.umzid.pro;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTask implements Runnable {
    private String payMoneyNum;
    private int payType;
    private String uid;

    public PayTask(String payMoneyNum, int payType, String uid) {
        this.payMoneyNum = payMoneyNum;
        this.payType = payType;
        this.uid = uid;
    }

    @Override
    public void run() {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();
            jsonObject.put("payMoneyNum", payMoneyNum);
            jsonObject.put("payType", payType);
            jsonObject.put("uid", uid);
            jsonObject.put("rewardType", "month");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // jsonObject is assigned before any put can throw, so the event is always sent with a
        // non-null object.
        SensorsDataAPI.sharedInstance().trackCustom(SensorsDataAPI.CustomTrackEventType.ReportEventUserPay, jsonObject);
    }
}
