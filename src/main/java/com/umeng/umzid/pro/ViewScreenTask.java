/*
 * Reports a screen view through trackViewScreen with a null first argument. It carries title and
 * screen_name only when each is non-empty, so a task given neither sends an empty property object.
 */
package com.umeng.umzid.pro;

import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewScreenTask implements Runnable {
    private String title;
    private String screenName;

    public ViewScreenTask(String title, String screen) {
        this.title = title;
        this.screenName = screen;
    }

    @Override
    public void run() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(title)) {
                jsonObject.put("title", title);
            }

            if (!TextUtils.isEmpty(screenName)) {
                jsonObject.put("screen_name", screenName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The view is tracked even if a put failed, with the properties added before it.
        SensorsDataAPI.sharedInstance().trackViewScreen(null, jsonObject);
    }
}
