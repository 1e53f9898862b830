/*
 * Wraps SharedPreferences in two ways. Methods that take a Context return the default file or a
 * named private file. The key/value shortcuts always use the default file through
 * BaseApplication.getInstance(), so the application object must exist before they are called.
 * Writes use apply(), so they return before the value reaches disk.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solmetec.library.base.BaseApplication;

/**
 * SharedPreferences access: the app's default file, a named file, and plain values of the default
 * file for code that holds no Context.
 */
public final class Prefs {

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        // MODE_PRIVATE limits the named file to this app.
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPreferences(BaseApplication.getInstance()).getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply() queues the disk write. A getString made right afterwards already sees the new
        // value in memory.
        getPreferences(BaseApplication.getInstance()).edit().putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        getPreferences(BaseApplication.getInstance()).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences(BaseApplication.getInstance()).getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences(BaseApplication.getInstance()).edit().putBoolean(key, value).apply();
    }
}
