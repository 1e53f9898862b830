/*
 * Keeps the tags, the alias and the stopped flag in static fields under one class lock. Unlike
 * JPush, which sends tag and alias changes to its server and reports each sequence's outcome to a
 * receiver, these calls only log and report nothing.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for JPush (cn.jiguang.sdk:jpush), whose push service can't be had. The device never
 * registers, so the registration id stays empty and no message arrives; the tags, the alias and
 * the stopped state the app sets are kept in memory on this device only.
 */
public class JPushInterface {

    private static final String TAG = "JPushInterface";

    private static final Set<String> tags = new LinkedHashSet<>();
    private static String alias;
    private static boolean pushStopped;

    public static String getRegistrationID(Context context) {
        return "";
    }

    public static synchronized void setTags(Context context, int sequence, Set<String> newTags) {
        tags.clear();
        if (newTags != null) {
            tags.addAll(newTags);
        }
        Log.d(TAG, "setTags #" + sequence + " " + tags);
    }

    public static synchronized void addTags(Context context, int sequence, Set<String> added) {
        if (added != null) {
            tags.addAll(added);
        }
        Log.d(TAG, "addTags #" + sequence + " " + tags);
    }

    public static synchronized void deleteTags(Context context, int sequence, Set<String> removed) {
        if (removed != null) {
            tags.removeAll(removed);
        }
        Log.d(TAG, "deleteTags #" + sequence + " " + tags);
    }

    public static synchronized void cleanTags(Context context, int sequence) {
        tags.clear();
        Log.d(TAG, "cleanTags #" + sequence);
    }

    public static synchronized void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
        Log.d(TAG, "setAlias #" + sequence + " " + alias);
    }

    public static synchronized void deleteAlias(Context context, int sequence) {
        alias = null;
        Log.d(TAG, "deleteAlias #" + sequence);
    }

    public static synchronized void stopPush(Context context) {
        pushStopped = true;
        Log.d(TAG, "stopPush");
    }

    public static synchronized void resumePush(Context context) {
        pushStopped = false;
        Log.d(TAG, "resumePush");
    }

    public static synchronized boolean isPushStopped(Context context) {
        return pushStopped;
    }
}
