/*
 * Sets up process-wide services at startup. Version, channel and device model go into
 * AppInitializer's static fields first, then the database, stats, notification channels and the
 * stored user are set up. The stored user is loaded before the analytics calls at the end, so the
 * super-properties task gets the uid read from preferences.
 */
package com.solmetec.mkzhd;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.solmetec.library.base.BaseApplication;
import com.solmetec.mkzhd.bean.sensors_data_utils.SensorsDataDynamicSuperPropertiesImp;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.data.CnzzStats;
import com.solmetec.mkzhd.data.MkzDatabase;
import com.umeng.umzid.cache.DebugLog;
import com.umeng.umzid.cache.NotificationChannels;
import com.umeng.umzid.pro.RegisterSuperPropertiesTask;
import com.solmetec.mkzhd.business.user.UserManager;

/**
 * The app's Application. getInstance() is inherited from BaseApplication and returns the running
 * application once it has been created.
 */
public class MkzApplication extends BaseApplication {

    /**
     * The payment in progress, kept here so the screen that sees the payment app's result can
     * report it: the consume type flag (0 gold, 1 VIP) and the amount as text.
     */
    public static int launchCount;
    public static String currentProcessName = "";

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.init(this);
        AppInitializer.appVersion = AppInitializer.getVersionName(this);
        AppInitializer.channel = readChannel();
        AppInitializer.deviceModel = Build.MODEL;
        DensityUtils.initScreenInfo(this);
        MkzDatabase.init(this);
        CnzzStats.init(this);
        NotificationChannels.init(this);
        // Must run before the two analytics calls below, which read the current user through
        // UserManager.
        UserManager.getInstance().loadFromPrefs(this);
        SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(SensorsDataDynamicSuperPropertiesImp.create());
        new RegisterSuperPropertiesTask(UserManager.getInstance().getUid(), AppInitializer.appToken, null).run();
    }

    /** The distribution channel the manifest names in its UMENG_CHANNEL meta-data. */
    private String readChannel() {
        try {
            // GET_META_DATA is required, or the returned ApplicationInfo has no metaData bundle.
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle or a failed lookup gives an empty channel instead of an
            // exception.
            return info.metaData == null ? "" : String.valueOf(info.metaData.get("UMENG_CHANNEL"));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
