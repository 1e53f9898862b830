/*
 * Holds a like count as raw text, with a plain getter and setter and no parsing.
 */
package com.solmetec.mkzhd.bean.find;

import java.io.Serializable;

public class LikeCountBean implements Serializable {
    private String like_count;

    public String getLike_count() {
        return like_count;
    }

    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }
}
