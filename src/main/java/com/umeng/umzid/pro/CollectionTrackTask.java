/*
 * Sends a comic-collection custom event built from an MmtjData record: the uid only when it is
 * non-empty, and the cid always. data must be non-null, because run dereferences it before
 * anything is sent.
 */
package com.umeng.umzid.pro;

import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.solmetec.mkzhd.bean.mmtj.MmtjData;

import org.json.JSONException;
import org.json.JSONObject;
import com.umeng.umzid.cache.DebugLog;

public class CollectionTrackTask implements Runnable {

    private MmtjData data;

    public CollectionTrackTask(MmtjData data) {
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
        // Tracking still happens if building the JSON failed, using the properties added so far.
        SensorsDataAPI.sharedInstance().trackCustom(SensorsDataAPI.CustomTrackEventType.ReportEventComicCollection, json);


    }
}
