package com.solmetec.mkzhd.business.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.umzid.cache.Prefs;

/**
 * 推送通知设置
 */
public final class PushNotifySettings {

    /**
     * 判断推送通知是否打开
     *
     * @param context Application context
     *
     * @return 推送消息已经开启了就返回true, 未开启就返回false
     */
    public static boolean isPushNotifyEnabled(Context context) {
        // The default is true, so push counts as on until the user turns it off.
        SharedPreferences prefs = Prefs.getPreferences(context);
        return prefs.getBoolean("sp_key_push_notify", true);
    }

    /**
     * 设置是否开启推送消息
     *
     * @param context Application context
     * @param enabled 可取值 {@code true} 和 {@code false}
     */
    public static void setPushNotifyEnabled(Context context, boolean enabled) {
        SharedPreferences prefs = Prefs.getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // apply() writes asynchronously, but a read that follows straight after already sees the
        // new value.
        editor.putBoolean("sp_key_push_notify", enabled).apply();
    }
}
