/*
 * Identifies a liked comment or reply by its comment_id and reply_id strings, which have no
 * setters and are filled only through deserialization.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class CommentLikeBean implements Serializable {
    private String comment_id;
    private String reply_id;

    public String getCommentId() {
        return comment_id;
    }

    public String getReplyId() {
        return reply_id;
    }

}
