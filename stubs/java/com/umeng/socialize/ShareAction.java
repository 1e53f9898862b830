// Stand-in for the Umeng share SDK (com.umeng.umsdk:share-core), which can't be had.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * A share to one platform. No platform client can be reached through this stand-in, so every
 * share ends in onError with that reason, as the real SDK reports a missing client, unless a test
 * calls setTestShared first: then the share reports done.
 */
public class ShareAction {

    private static volatile boolean testShared;

    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    /** For tests only: whether the next shares report done, as an installed client would. */
    public static void setTestShared(boolean shared) {
        testShared = shared;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    /** The text the platform's client would be handed; no client is reached here. */
    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        // Without a callback nothing happens, where the SDK would still hand the share to the
        // platform's client.
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        if (testShared) {
            listener.onResult(platform);
        } else {
            listener.onError(platform, new IllegalStateException(platform + " client is not installed"));
        }
    }
}
