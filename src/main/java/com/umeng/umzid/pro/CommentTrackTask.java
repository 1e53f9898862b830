/*
 * Sends a comic-comment custom event from an MmtjData record, with the uid only when non-empty and
 * the cid always. data must be non-null when run executes.
 */
package com.umeng.umzid.pro;

import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.solmetec.mkzhd.bean.mmtj.MmtjData;

import org.json.JSONException;
import org.json.JSONObject;
import com.umeng.umzid.cache.DebugLog;

public class CommentTrackTask implements Runnable {

    private MmtjData data;

    public CommentTrackTask(MmtjData data) {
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event is sent even when a put failed, carrying only the properties added before it.
        SensorsDataAPI.sharedInstance().trackCustom(SensorsDataAPI.CustomTrackEventType.ReportEventComicComment, json);
    }
}
