/*
 * Serializable record of one speech entry: speaker id, text, VIP flag, avatar, and public pageId
 * and viewLenth fields.
 */
package com.solmetec.library.base;

import android.graphics.Bitmap;
import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class BaseTalkInfo implements Serializable {
    public String pageId;
    public int viewLenth;
    protected String uid;           //发言人id
    protected String content;       //发言内容
    protected String is_vip;        //发言人是否VIP   ==1即为是
    protected String avatar;
    /**
     * Transient, so Java serialization skips it and a deserialized copy holds null here.
     */
    private transient Bitmap bitmap;

    public String getUid() {
        return uid;
    }

    public String getContent() {
        return content;
    }
    public boolean isVip() {
        // Null-safe; only the exact string "1" counts as VIP, so null, "0" or "true" give false.
        return "1".equals(is_vip);
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Bitmap getBitMap() {
        return bitmap;
    }
}
