/*
 * Sends a page-load-time event for a chapter: the uid when non-empty, plus the cid, the chapter id
 * from getCCid, and the begin and end times exactly as the record holds them. No duration is
 * computed here; the two raw times are sent as they are.
 */
package com.umeng.umzid.pro;

import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.solmetec.mkzhd.bean.mmtj.MmtjData;

import org.json.JSONException;
import org.json.JSONObject;
import com.umeng.umzid.cache.DebugLog;

public class PageLoadTimeTrackTask implements Runnable {
    private MmtjData data;
    public PageLoadTimeTrackTask(MmtjData data){
        this.data=data;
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
            json.put("beginTime",data.getBeginTime());
            json.put("endTime",data.getEndTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Tracking happens even if a put failed, with the properties added before the failure.
        SensorsDataAPI.sharedInstance().trackCustom(SensorsDataAPI.CustomTrackEventType.ReportEventPageLoadTime, json);
    }
}
