/*
 * Builds an "AppClick" event from a title, screen name and extra argument and sends it through the
 * analytics SDK when run. Each of the three properties is added only when its string is non-null
 * and non-empty, so a task built with all three empty sends an empty property object.
 */
package com.umeng.umzid.pro;

import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class AppClickTask implements Runnable {
    private String title;
    private String screenName;
    private String args;

    public AppClickTask(String title, String screen, String args) {
        this.title = title;
        this.screenName = screen;
        this.args = args;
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

            if (!TextUtils.isEmpty(args)) {
                jsonObject.put("mArgs1",args);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The event is tracked even if a put threw, carrying whatever properties were added before
        // the failure.
        SensorsDataAPI.sharedInstance().track("AppClick", jsonObject);
    }
}
