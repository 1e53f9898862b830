/*
 * Builds a "userEvent" report task that stores the uid, the key and the value under keys with
 * those names.
 */
package com.umeng.umzid.cache;

/**
 * A user event: a key and its value, reported with the user's uid.
 */
public class MmtjUserEventTask extends MmtjReportTask {

    public MmtjUserEventTask(String uid, String key, String value) {
        super("userEvent");
        put("uid", uid);
        put("key", key);
        put("value", value);
    }
}
