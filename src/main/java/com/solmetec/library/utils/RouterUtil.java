/*
 * Two static helpers: open hands a link string to SchemeRouter with the BaseApplication instance
 * as context, and getStringParam reads a query parameter from an Intent's data Uri, with a
 * fallback.
 */
package com.solmetec.library.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.solmetec.library.base.BaseApplication;
import com.umeng.umzid.cache.SchemeRouter;

/**
 * Opens an app link or web page from anywhere, through {@link SchemeRouter} with the application
 * context, and reads the query parameters of the link a screen was opened with.
 */
public final class RouterUtil {

    private RouterUtil() {
    }

    public static void open(String uri) {
        SchemeRouter.open(BaseApplication.getInstance(), uri);
    }

    /** The value of the link's query parameter {@code key}, or {@code def} when it has none. */
    public static String getStringParam(Intent intent, String key, String def) {
        Uri data = intent == null ? null : intent.getData();
        // Uri.getQueryParameter throws on opaque Uris (no slash after the scheme), so those fall
        // back to def, as do a null intent or a null Uri.
        String value = data == null || data.isOpaque() ? null : data.getQueryParameter(key);
        return TextUtils.isEmpty(value) ? def : value;
    }
}
