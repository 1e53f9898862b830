package com.umeng.commonsdk.statistics.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the Umeng common SDK's device information (the SDK can't be had): permission check
 * and the device IMEI, read from the system when the app holds the phone-state permission.
 */
public class DeviceConfig {

    public static boolean checkPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getImeiNew(Context context) {
        return getImei(context);
    }
}
