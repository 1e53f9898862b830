/*
 * Danmaku record whose fields live in BaseTalkInfo; the empty constructor is there for parsing.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.solmetec.library.base.BaseTalkInfo;

/**
 * One bullet comment on a chapter page.
 */
@Keep
public class TalkInfo extends BaseTalkInfo {

    public TalkInfo() {
    }

    /**
     * A danmaku the reader has just sent on a page.
     */
    public TalkInfo(String pageId, String uid, String content, String isVip, String avatar) {
        this.pageId = pageId;
        this.uid = uid;
        this.content = content;
        // The VIP flag is kept as the text passed in.
        this.is_vip = isVip;
        this.avatar = avatar;
    }
}
