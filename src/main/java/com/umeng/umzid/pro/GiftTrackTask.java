/*
 * Sends a gift-giving custom event from an MmtjData record. The uid is added only when non-empty,
 * while the cid and giftID are always added, along with a constant gift count.
 */
package com.umeng.umzid.pro;

import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.solmetec.mkzhd.bean.mmtj.MmtjData;

import org.json.JSONException;
import org.json.JSONObject;
import com.umeng.umzid.cache.DebugLog;

public class GiftTrackTask implements Runnable {
    private MmtjData data;

    public GiftTrackTask(MmtjData data) {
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
            json.put("giftID",data.getGiftID());
            // The "gift" property is always the string "1", whatever gift the record names.
            json.put("gift","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SensorsDataAPI.sharedInstance().trackCustom(SensorsDataAPI.CustomTrackEventType.ReportEventComicGiveGift, json);
    }
}
