/*
 * Reads and writes two boolean flags, a Wi-Fi remind flag and a Wi-Fi auto flag, in the
 * preferences returned by Prefs.getPreferences. Each getter returns true until its setter has
 * stored a value.
 */
package com.solmetec.mkzhd.business.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.umzid.cache.Prefs;

/**
 * Cache Wi-Fi preferences.
 */
public final class CacheWifiPrefs {

    public static boolean getWifiRemind(Context context) {
        SharedPreferences sharedPreferences = Prefs.getPreferences(context);
        return sharedPreferences.getBoolean("sp_key_cache_wifi_remind", true);
    }

    /**
     * Written with apply(), so the getters see the new value at once while the disk write happens
     * in the background.
     */
    public static void setWifiRemind(Context context, boolean remind) {
        Prefs.getPreferences(context).edit().putBoolean("sp_key_cache_wifi_remind", remind).apply();
    }

    public static boolean getWifiAuto(Context context) {
        SharedPreferences sharedPreferences = Prefs.getPreferences(context);
        return sharedPreferences.getBoolean("sp_key_cache_wifi_auto", true);
    }

    public static void setWifiAuto(Context context, boolean auto) {
        Prefs.getPreferences(context).edit().putBoolean("sp_key_cache_wifi_auto", auto).apply();
    }
}
