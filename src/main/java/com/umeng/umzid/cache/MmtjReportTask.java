/*
 * Report tasks hold an event name and a map of fields that subclasses fill through put and
 * putData; they are then run as Runnables. run writes a single debug log line tagged "Mmtj".
 * Fields must be set before run, because the log shows the map as it is at that moment.
 */
package com.umeng.umzid.cache;

import android.text.TextUtils;

import com.solmetec.mkzhd.bean.mmtj.MmtjData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the Mmtj report tasks that MmtjManager queues: each task names its event and fields,
 * and running it records them in the debug log. Nothing is sent anywhere.
 */
public abstract class MmtjReportTask implements Runnable {

    private final String event;
    /**
     * LinkedHashMap keeps insertion order, so the log lists fields in the order they were put.
     * Putting the same key again replaces its value.
     */
    private final Map<String, Object> fields = new LinkedHashMap<>();

    protected MmtjReportTask(String event) {
        this.event = event;
    }

    protected final void put(String key, Object value) {
        fields.put(key, value);
    }

    /**
     * Adds the fields of the data that are set; times of 0 count as not set.
     */
    protected final void putData(MmtjData data) {
        if (data == null) {
            return;
        }
        putIfSet("pageView", data.getPageView());
        putIfSet("block", data.getBlock());
        putIfSet("cid", data.getCid());
        putIfSet("ccover", data.getCcover());
        putIfSet("uid", data.getUid());
        putIfSet("sectionName", data.getSectionName());
        putIfSet("displayTypeID", data.getDisplayTypeID());
        putIfSet("deviceID", data.getDeviceID());
        putIfSet("jsonID", data.getJsonID());
        putIfSet("page", data.getPage());
        putIfSet("scrollLeft", data.getScrollLeft());
        putIfSet("scrollTop", data.getScrollTop());
        putIfSet("ccid", data.getCCid());
        putIfSet("cidsInSection", data.getCidSinsection());
        putIfSet("cName", data.getCName());
        // Only the string "0" is skipped here, so an empty or null time is still stored, unlike
        // the fields that go through putIfSet.
        if (!"0".equals(data.getBeginTime())) {
            put("beginTime", data.getBeginTime());
        }
        if (!"0".equals(data.getEndTime())) {
            put("endTime", data.getEndTime());
        }
        putIfSet("gift", data.getGift());
        putIfSet("giftID", data.getGiftID());
    }

    private void putIfSet(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            fields.put(key, value);
        }
    }

    @Override
    public void run() {
        // The map prints as {key=value, ...}, for example "click {cid=12, page=2}".
        DebugLog.logDebugWithTag("Mmtj", event + " " + fields);
    }
}
