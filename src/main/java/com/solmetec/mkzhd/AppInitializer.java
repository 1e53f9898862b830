/*
 * Holds values in public static fields that other code writes and reads directly, so each stays at
 * its Java default, 0 or null, until filled. getVersionName reads the version name from the
 * package manager.
 */
package com.solmetec.mkzhd;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

/**
 * The app-wide facts the screens and requests read: screen size, version, channel, device.
 * DensityUtils.initScreenInfo and the application's start fill them.
 */
public final class AppInitializer {
    public static int screenWidth;
    public static int screenHeight;
    public static float density;
    public static DisplayMetrics displayMetrics;
    public static String appVersion;
    /** The device id sent with every request. */
    public static String appToken;
    public static String channel;
    public static String deviceModel;

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name yields an empty string instead of an exception.
            return "";
        }
    }
}
