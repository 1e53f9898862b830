package com.sensorsdata.analytics.android.sdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for the Sensors Analytics SDK (the custom fork with trackCustom and
 * CustomTrackEventType can't be had). Super properties are kept in memory and added to each event;
 * events are only written to the device log, nothing is sent anywhere.
 */
public class SensorsDataAPI {

    private static final String TAG = "SensorsDataAPI";
    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    /**
     * The app's own report events, sent through trackCustom.
     */
    public enum CustomTrackEventType {
        ReportEventUserLogin,
        ReportEventUserRegister,
        ReportEventUserPay,
        ReportEventComicRead,
        ReportEventComicCollection,
        ReportEventComicComment,
        ReportEventComicGiveGift,
        ReportEventComicMonthReward,
        ReportEventPageLoadTime
    }

    private final JSONObject superProperties = new JSONObject();
    private SensorsDataDynamicSuperProperties dynamicSuperProperties;

    /**
     * Always this logging instance; the SDK's sharedInstance gives a do-nothing instance until the
     * SDK has been started.
     */
    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public void track(String eventName, JSONObject properties) {
        record(eventName, properties);
    }

    public void trackCustom(CustomTrackEventType type, JSONObject properties) {
        record(type.name(), properties);
    }

    public void trackViewScreen(String url, JSONObject properties) {
        // The SDK tracks $AppViewScreen with the URL as its $url property; here the URL is only
        // appended to the logged event name.
        record("$AppViewScreen " + url, properties);
    }

    public synchronized void registerDynamicSuperProperties(SensorsDataDynamicSuperProperties dynamic) {
        dynamicSuperProperties = dynamic;
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        if (properties == null) {
            return;
        }
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                superProperties.put(key, properties.get(key));
            } catch (JSONException e) {
                Log.w(TAG, e);
            }
        }
    }

    private synchronized void record(String event, JSONObject properties) {
        JSONObject all = new JSONObject();
        try {
            Iterator<String> keys = superProperties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                all.put(key, superProperties.get(key));
            }
            JSONObject dynamic = dynamicSuperProperties == null ? null : dynamicSuperProperties.getDynamicSuperProperties();
            for (JSONObject extra : new JSONObject[]{dynamic, properties}) {
                if (extra == null) {
                    continue;
                }
                keys = extra.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    all.put(key, extra.get(key));
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
        Log.d(TAG, event + " " + all);
    }
}
