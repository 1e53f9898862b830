/*
 * Produces a device identifier that persists across launches. getDeviceId checks Prefs under
 * "deviceId2", which defaults to AppInitializer.appToken, then an INSTALLATION file in
 * getStorageDir. Only when both give nothing does it build a new id with resolveDeviceId and save
 * it to the file and to Prefs. resolveDeviceId tries the IMEI, falls back to the Android ID when
 * the IMEI call throws, and to a random UUID when the result is empty. getStorageDir picks an
 * "mkz" folder on external storage when usable, else in app-private storage.
 */
package com.solmetec.mkzhd.common.utils;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.os.EnvironmentCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.umeng.umzid.cache.FileUtils;
import com.umeng.umzid.cache.Prefs;
import com.solmetec.library.utils.StringUtils;
import com.solmetec.mkzhd.AppInitializer;

import java.io.File;
import java.util.UUID;

/**
 * 设备信息 获取 手机imei值 和androidId
 */
public class DeviceUtils {

    /**
     * 获取DeviceId
     *
     * @return DeviceId
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        // When Prefs holds nothing but appToken is already set, appToken is returned directly and
        // neither the file nor Prefs is touched.
        deviceId = Prefs.getString("deviceId2", AppInitializer.appToken == null ? "" :
                AppInitializer.appToken);
        // 如果SharedPreferences存储这没有 再去存放在本地Text的文件
        if (StringUtils.isEmpty(deviceId)) {
            // 在sd卡目录下 创建文件目录 和相应的文件
            //需要 sd卡权限
            File installation = new File(getStorageDir(context), "INSTALLATION");
            // A failed read is ignored and leaves deviceId empty, which leads to generating a new
            // id below.
            try {
                // 读取文件 INSTALLATION
                if (installation.exists()) {
                    deviceId = FileUtils.readFileText(installation);
                }
            } catch (Exception e) {

            }
            // 再让然后本地获取手机信息 再去新建文件并且写入 token
            if (StringUtils.isEmpty(deviceId)) {
                // 用户的获取deviceId方式,如果获取不到就生成一个
                deviceId = resolveDeviceId(context);
                // A failed write is ignored; the id is still stored in Prefs and appToken, so it
                // survives while app data is kept.
                try {
                    FileUtils.writeFileText(installation, deviceId);
                } catch (Exception e) {

                }
            }
            // 创建完成并存入到文件中 然后存放到 sharepreference
            if (StringUtils.isNotEmpty(deviceId)) {
                Prefs.putString("deviceId2", deviceId);
            }
            // Updating appToken here lets later calls in this process reuse the id through the
            // Prefs default.
            AppInitializer.appToken = deviceId;
        }
        return deviceId;
    }

    public static String resolveDeviceId(Context context) {
        String devIdShort ="";
        // Only an exception switches to the Android ID; an IMEI call that returns empty or null
        // goes straight to a random id.
        try {
            devIdShort = getImei(context);
        } catch (Exception e) {
            devIdShort = getAndroidId(context);
        }
        if (TextUtils.isEmpty(devIdShort)) {
            devIdShort = generateRandomId();
        }
        return devIdShort;
    }

    /**
     * 获取手机IMEI
     *
     * @param context 上下文
     * @return imei
     */
    public static String getImei(Context context) {
        String imei = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE, or without a TelephonyManager, this returns "" rather than
        // throwing.
        if (tm != null && DeviceConfig.checkPermission(context, Manifest.permission
                .READ_PHONE_STATE)) {
            imei = tm.getDeviceId();
        }
        return imei;
    }

    /**
     * 获取android ID
     *
     * @param context 上下文
     * @return AndroidID
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * 生成伪唯一ID
     */
    public static String generateRandomId() {
        // The random UUID is the normal result; the branch below derives one from Build fields
        // instead.
        String devIDShort = UUID.randomUUID().toString();
        if (!StringUtils.isNotEmpty(devIDShort)) {
            devIDShort = "35" + //我们把它拼接成15位
                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length()
                    % 10 + Build
                    .DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
                    + Build
                    .ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
                    + Build
                    .PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
                    Build
                            .USER.length() % 10; //13 位
            //得到序列号
            String serial = null;
            try {
                // Build.SERIAL is read by reflection; if that fails a fixed "serial" string
                // supplies the second hash, so the method still returns a UUID.
                serial = android.os.Build.class.getField("SERIAL").get(null).toString();
                return new UUID(devIDShort.hashCode(), serial.hashCode()).toString();
            } catch (Exception exception) {
                // 取不到序列号时使用固定值
                serial = "serial";
                return new UUID(devIDShort.hashCode(), serial.hashCode()).toString();
            }
        }
        return devIDShort;
    }

    public static String getStorageDir(Context context) {
        String dirPath;
        File externalSdcard = Environment.getExternalStorageDirectory();
        boolean hasSdCardPermission = DeviceConfig.checkPermission(context, Manifest.permission
                .WRITE_EXTERNAL_STORAGE);
        // External storage is used only if it is mounted, write permission is granted and its root
        // exists or can be created; any other case falls back to the app's files directory.
        if (Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(externalSdcard)) &&
                hasSdCardPermission && externalSdcard != null && (externalSdcard.exists() ||
                externalSdcard.mkdirs())) {
            File dir = new File(externalSdcard.getAbsolutePath() + "/mkz/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            dirPath = dir.getAbsolutePath();
        } else {
            File dir = new File(context.getFilesDir(), "mkz");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            dirPath = dir.getAbsolutePath();
        }
        return dirPath;
    }
}
