/*
 * Sends a user-login custom event with the uid, added only when non-empty, and an isGuest flag.
 * The single-argument constructor leaves isGuest false, so those logins are reported as "0".
 */
package com.umeng.umzid.pro;

import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;
import com.umeng.umzid.cache.DebugLog;

public class LoginTask implements Runnable {
    private String uid;
    private boolean isGuest;

    public LoginTask(String uid) {
        this.uid = uid;
    }

    public LoginTask(String uid, boolean ignore, boolean isGuest) {
        this.uid = uid;
        this.isGuest = isGuest;
    }

    @Override
    public void run() {
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(uid)) {
                DebugLog.logDebug("uid = " + uid);
                json.put("uid", uid);
            }
            // The flag is sent as a string rather than a JSON boolean, so true becomes "1".
            json.put("isGuest", isGuest ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SensorsDataAPI.sharedInstance().trackCustom(SensorsDataAPI.CustomTrackEventType.ReportEventUserLogin, json);
    }
}
