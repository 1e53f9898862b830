/*
 * A push message whose id, type, update time and read status are mapped by Gson from id, type,
 * update_time and status, with extra values kept in a content map.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.umeng.umzid.cache.ParseUtils;

import java.util.Map;

@Keep
public class MyPushMessage {

    @SerializedName(value = "id")
    private String msg_id;
    @SerializedName(value = "type")
    private String msg_type;
    @SerializedName(value = "update_time")
    private String msg_update_time;
    @SerializedName(value = "status")
    private String msg_read_status;

    private String read_time;
    private Map<String, String> content;

    public boolean isRead() {
        // A read_time of "0" or none counts as unread; markAsRead sets "1", so after it isRead
        // returns true.
        return !TextUtils.isEmpty(read_time) && !TextUtils.equals(read_time, "0");
    }

    public void markAsRead() {
        read_time = "1";
    }

    public String getId() {
        return msg_id;
    }

    public String getType() {
        return msg_type;
    }

    /**
     * update_time parsed to a long, 0 being the fallback passed in.
     */
    public long getUpdateTime() {
        return ParseUtils.parseLongOr(msg_update_time,0L);
    }

    /**
     * Gives the default both when the key is missing and when it maps to null.
     */
    public String getExtra(String key, String defaultValue) {
        String value = content.get(key);
        return value != null ? value : defaultValue;
    }
}
