/*
 * Static entry points that turn account and settings events into push-service calls, all with the
 * application context from BaseApplication. Login and user-info changes both set the alias again.
 * Enabling and disabling resumes or stops the push service as a whole.
 */
package com.solmetec.mkzhd.business.push;

import android.content.Context;

import com.solmetec.library.base.BaseApplication;

import cn.jpush.android.api.JPushInterface;

/**
 * Push switches that follow the account and the user's setting: the push alias is the user's uid,
 * bound on login and removed with the tags on logout.
 */
public final class PushManager {

    private PushManager() {
    }

    public static void onLogin() {
        PushTagAliasManager.getInstance(context()).refreshAlias();
    }

    public static void onLogout() {
        PushTagAliasManager.getInstance(context()).deleteAliasAndTags();
    }

    /**
     * The alias is set again so the push service holds the account's current binding.
     */
    public static void onUserInfoChanged() {
        PushTagAliasManager.getInstance(context()).refreshAlias();
    }

    public static void enablePush() {
        JPushInterface.resumePush(context());
    }

    public static void disablePush() {
        JPushInterface.stopPush(context());
    }

    /**
     * The application-wide context works whichever screen triggers the call.
     */
    private static Context context() {
        return BaseApplication.getInstance();
    }
}
