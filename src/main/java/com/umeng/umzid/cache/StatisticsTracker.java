/*
 * Thin static forwarders to MobclickAgent, so callers never use it directly. The three map
 * overloads, onEvent, onEventWithData and trackEvent, make the same call and differ only in name.
 * onPageStart and onPageEnd are matched by pageName, so each start needs an end with the same
 * string.
 */
package com.umeng.umzid.cache;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Analytics calls of the app, reported through Umeng's MobclickAgent.
 */
public final class StatisticsTracker {

    private StatisticsTracker() {
    }

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> data) {
        MobclickAgent.onEvent(context, eventId, data);
    }

    public static void onEventWithData(Context context, String eventId, Map<String, String> data) {
        MobclickAgent.onEvent(context, eventId, data);
    }

    public static void trackEvent(Context context, String eventId, Map<String, String> data) {
        MobclickAgent.onEvent(context, eventId, data);
    }

    public static void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    public static void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    public static void onProfileSignIn(String uid) {
        MobclickAgent.onProfileSignIn(uid);
    }

    public static void onProfileSignIn(String provider, String uid) {
        // provider names the sign-in source and is reported together with the uid.
        MobclickAgent.onProfileSignIn(provider, uid);
    }

    public static void onLogout() {
        // Ends the account link that onProfileSignIn began. The agent calls this onProfileSignOff.
        MobclickAgent.onProfileSignOff();
    }
}
