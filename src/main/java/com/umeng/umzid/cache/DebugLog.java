/*
 * Writes debug lines to the Android log only when init has found the app debuggable, and tags each
 * line with the calling file and line number. Error lines are written whatever the flag says. init
 * must run before any logging, or the flag stays false and debug output is silently dropped.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public final class DebugLog {
    private static boolean enabled;

    public static void init(Context context) {
        enabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void logDebug(Object obj) {
        if (isEnabled()) {
            Log.println(Log.DEBUG, getCallerInfo(), "  " + obj);
        }
    }

    public static void logDebugWithTag(String tag, Object obj) {
        if (isEnabled()) {
            Log.println(Log.DEBUG, tag, "  " + obj);
        }
    }

    public static void logError(Object obj) {
        // When logging is disabled getCallerInfo returns an empty string, so in release builds
        // error lines carry an empty tag instead of the caller location.
        Log.println(Log.ERROR, getCallerInfo(), "  " + obj);
    }

    private static String getCallerInfo() {
        String ret = "";
        if (isEnabled()) {
            // element 4 is the code that called the logging method
            StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
            ret = caller.getFileName() + ":" + caller.getLineNumber();
        }
        return ret;
    }
}
