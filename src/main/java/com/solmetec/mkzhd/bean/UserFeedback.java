/*
 * Represents one feedback entry: what the user submitted, the contact details given, the platform
 * and app version it came from, and the admin reply with its status. No setters exist, so fields
 * get values only through direct field access. Getters hand back the stored text, apart from the
 * two timestamps.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.umeng.umzid.cache.ParseUtils;

/**
 * Every field is read-only text. The two time fields are converted to long through ParseUtils.a with a
 * fallback of 0L.
 */
@Keep
public class UserFeedback {
    private String id;
    private String uid;
    private String title;
    private String image;
    private String content;
    private String email;
    private String mobile;
    private String qq;
    private String remark;
    private String type;
    private String platform_type;
    private String platform_version;
    private String app_version;
    private String admin_id;
    private String reply_content;
    private String status;
    private String create_time;
    private  String update_time;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getContent() {
        return content;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getQq() {
        return qq;
    }

    public String getRemark() {
        return remark;
    }

    public String getType() {
        return type;
    }

    public String getPlatformType() {
        return platform_type;
    }

    public String getPlatformVersion() {
        return platform_version;
    }

    public String getAppVersion() {
        return app_version;
    }

    public String getAdminId() {
        return admin_id;
    }

    public String getReplyContent() {
        return reply_content;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The parsed value is returned as is, with no scaling to milliseconds, unlike the birthday
     * getters in the user classes, which multiply by 1000.
     */
    public long getCreateTime() {
        return ParseUtils.parseLongOr(create_time,0L);
    }

    public long getUpdateTime() {
        return ParseUtils.parseLongOr(update_time, 0L);
    }


}
