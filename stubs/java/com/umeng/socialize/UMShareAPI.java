// Stand-in for the Umeng share SDK (com.umeng.umsdk:share-core), which can't be had.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Social sign-in entry point. No platform client can be reached through this stand-in, so every
 * platform reads as not installed and every authorization or profile request ends in onError
 * with that reason, as the real SDK reports a missing client.
 */
public class UMShareAPI {

    /** Action codes the real SDK passes to UMAuthListener. */
    public static final int ACTION_AUTHORIZE = 0;
    public static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private UMShareConfig shareConfig = new UMShareConfig();

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * The config is kept but never read, so isNeedAuthOnGetUserInfo has no effect, unlike the SDK,
     * where it makes getPlatformInfo authorize each time.
     */
    public void setShareConfig(UMShareConfig config) {
        if (config != null) {
            shareConfig = config;
        }
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        fail(platform, ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        fail(platform, ACTION_GET_PROFILE, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No platform activity is ever started, so there is no result to route.
    }

    public void release() {
        // Nothing is held between requests.
    }

    private static void fail(SHARE_MEDIA platform, int action, UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        listener.onError(platform, action, new IllegalStateException(platform + " client is not installed"));
    }
}
