/*
 * Sends a monthly-reward custom event carrying cid, num, uid and a fixed rewardType of "month".
 * Unlike the uid-checking tasks, uid is put unconditionally; a null value makes JSONObject.put
 * drop that key instead of storing it.
 */
package com.umeng.umzid.pro;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthRewardTask implements Runnable {
    private String cid;
    private int num;
    private String uid;

    public MonthRewardTask(String cid,int num,String uid){
        this.cid=cid;
        this.num=num;
        this.uid=uid;
    }
    @Override
    public void run() {

        JSONObject jsonObject=null;

        try {
            jsonObject=new JSONObject();
            jsonObject.put("cid", cid);
            jsonObject.put("num", num);
            jsonObject.put("uid", uid);
            jsonObject.put("rewardType", "month");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        SensorsDataAPI.sharedInstance().trackCustom(SensorsDataAPI.CustomTrackEventType.ReportEventComicMonthReward, jsonObject);
    }
}
