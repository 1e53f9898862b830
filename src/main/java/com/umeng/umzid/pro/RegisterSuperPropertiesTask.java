/*
 * Registers app, device and network details as analytics super properties, which the SDK attaches
 * to later tracked events. The carrier is derived once in the constructor from the IMSI prefix.
 * The other values are read from AppInitializer, Build and NetworkUtil only when run executes.
 */
package com.umeng.umzid.pro;

import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.solmetec.mkzhd.AppInitializer;
import com.solmetec.mkzhd.MkzApplication;

import org.json.JSONException;
import org.json.JSONObject;
import com.umeng.umzid.cache.NetworkUtil;

public class RegisterSuperPropertiesTask implements Runnable {

    private String uid;
    private String deviceId;
    private String carrier;

    public RegisterSuperPropertiesTask(String uid, String deviceId,String imsi) {
        this.uid = uid;
        this.deviceId = deviceId;
        this.carrier=parseCarrier(imsi);
    }

    /**
     * Matching is by prefix: "46000" and "46002" both give "cmcc", an IMSI starting "310" gives
     * "other", and a null IMSI gives "".
     */
    private String parseCarrier(String imsi){
        //根据 IMSI 前缀判断运营商
        String carrier="";
        if (imsi != null) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                //中国移动
                carrier= "cmcc";
            } else if (imsi.startsWith("46001")) {
                //中国联通
                carrier="unicom";
            } else if (imsi.startsWith("46003")) {
                //中国电信
                carrier= "telecom";
            }else {
                carrier= "other";
            }
        }
        return carrier;
    }
    @Override
    public void run() {
        JSONObject json = new JSONObject();
        try {

            // uid is the only optional key; the others are always put, though a null value such as
            // a null deviceId makes put drop that key.
            if (!TextUtils.isEmpty(uid)) {
                json.put("uid", uid);
            }
            json.put("appName", "comicreader");//APP名
            json.put("app_version", AppInitializer.appVersion);//版本号
            json.put("channel", AppInitializer.channel);//渠道
            json.put("device_type", "app");
            json.put("device_id", deviceId);//设备号
            // Screen dimensions are sent as strings, not JSON numbers.
            json.put("screen_width",String.valueOf(AppInitializer.screenWidth));//屏幕宽
            json.put("screen_height", String.valueOf(AppInitializer.screenHeight));//屏幕高
            json.put("os", "Android");//操作系统
            json.put("os_version", android.os.Build.VERSION.RELEASE);
            json.put("device_brand", android.os.Build.BRAND);
            json.put("device_model", android.os.Build.MODEL);
            json.put("access", NetworkUtil.getNetworkType(MkzApplication.getInstance()));
            json.put("carrier", carrier);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        SensorsDataAPI.sharedInstance().registerSuperProperties(json);
    }
}
