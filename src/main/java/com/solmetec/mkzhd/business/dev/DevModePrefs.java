/*
 * Static helpers over one preference file that holds the developer switch and the chosen host.
 * Every write goes through edit() and apply(), and every read supplies a default for when the key
 * is missing.
 */
package com.solmetec.mkzhd.business.dev;

import android.content.Context;

import com.umeng.umzid.cache.Prefs;
import com.solmetec.mkzhd.AppInitializer;

/**
 * 研发者模式
 */

public final class DevModePrefs {

    private static final String SP_KEY_DEV = "sp_key_dev";

    private static final String KEY_DEV_SWITCH = "key_dev_switch";

    private static final String KEY_DEV_HOST = "key_dev_host";

    /**
     * False until enableDev has run; nothing here turns the switch off again.
     */
    public static boolean isDevEnabled(Context context) {
        return Prefs.getPreferences(context, SP_KEY_DEV).getBoolean(KEY_DEV_SWITCH, false);
    }

    public static void enableDev(Context context) {
        Prefs.getPreferences(context, SP_KEY_DEV).edit().putBoolean(KEY_DEV_SWITCH, true).apply();
    }

    /**
     * Returns an empty string when no host was stored, which DevModeActivity treats as "use the
     * default".
     */
    public static String getDevHost(Context context) {
        return Prefs.getPreferences(context, SP_KEY_DEV).getString(KEY_DEV_HOST, "");
    }

    public static void setDevHost(Context context, String host) {
        Prefs.getPreferences(context, SP_KEY_DEV).edit().putString(KEY_DEV_HOST, host).apply();
    }

    /**
     * Depends only on the build channel, not on the stored switch.
     */
    public static boolean isDevChannel() {
        return "dev".equals(AppInitializer.channel);
    }

}
