/*
 * Sends a comic-read event from an MmtjData record. It carries the uid only when non-empty, plus
 * the cid and the chapter id from getCCid. data must be non-null when run executes.
 */
package com.umeng.umzid.pro;

import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.solmetec.mkzhd.bean.mmtj.MmtjData;

import org.json.JSONException;
import org.json.JSONObject;
import com.umeng.umzid.cache.DebugLog;

public class ReadTrackTask implements Runnable {
    private MmtjData data;

    public ReadTrackTask(MmtjData data) {
        this.data = data;
    }

    @Override
    public void run() {
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(data.getUid())){
                DebugLog.logDebug("uid = "+data.getUid());
                json.put("uid",data.getUid());
            }
            json.put("cid",data.getCid());
            json.put("chapter",data.getCCid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event is sent even after a failed put, with the properties added so far.
        SensorsDataAPI.sharedInstance().trackCustom(SensorsDataAPI.CustomTrackEventType.ReportEventComicRead, json);
    }
}
