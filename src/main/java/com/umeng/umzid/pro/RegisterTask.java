/*
 * Sends a user-register custom event with an empty property object, so no user or device data is
 * attached by this task.
 */
package com.umeng.umzid.pro;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterTask implements Runnable {
    @Override
    public void run() {
        new HashMap<String, String>() {};
        JSONObject jsonObject = new JSONObject();
        SensorsDataAPI.sharedInstance().trackCustom(SensorsDataAPI.CustomTrackEventType.ReportEventUserRegister, jsonObject);
    }
}
