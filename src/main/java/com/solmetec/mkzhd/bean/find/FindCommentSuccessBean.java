/*
 * Carries the comment id the server returns after a comment action, kept as text and read through
 * getComment_id.
 */
package com.solmetec.mkzhd.bean.find;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * The id of a posted or liked discovery comment.
 */
@Keep
public class FindCommentSuccessBean implements Serializable {

    private String comment_id;

    public String getComment_id() {
        return comment_id;
    }
}
