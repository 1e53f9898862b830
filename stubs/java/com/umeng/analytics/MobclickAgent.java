package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Umeng analytics' MobclickAgent (com.umeng.umsdk:common), which can't be had.
 * Events, pages and sign-ins are only written to the device log; nothing is sent anywhere.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + " label=" + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.d(TAG, "event " + eventId + " " + map);
    }

    public static void onPageStart(String pageName) {
        Log.d(TAG, "page start " + pageName);
    }

    public static void onPageEnd(String pageName) {
        Log.d(TAG, "page end " + pageName);
    }

    public static void onProfileSignIn(String uid) {
        Log.d(TAG, "sign in " + uid);
    }

    public static void onProfileSignIn(String provider, String uid) {
        Log.d(TAG, "sign in " + provider + " " + uid);
    }

    public static void onProfileSignOff() {
        Log.d(TAG, "sign off");
    }
}
