/*
 * Holds the hook for app-wide notification channel setup. Its init does nothing, so calling it has
 * no effect and its call order does not matter.
 */
package com.umeng.umzid.cache;

import android.content.Context;

/**
 * The app's notification channels (Android 8 and later).
 */
public final class NotificationChannels {

    private NotificationChannels() {
    }

    /**
     * Called by DownloadTask before it creates its own channel "1". No other channel is named
     * anywhere in the code, so there is nothing more to register here.
     */
    public static void init(Context context) {
    }
}
