/*
 * One fan entry from a fans list, with numeric and flag fields kept as strings and converted in
 * the getters.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.umeng.umzid.cache.ParseUtils;

@Keep
public class ComicFans {
    private String uid;
    private String username;
    private String avatar;
    private String active;
    private String rank;
    private String is_fans;
    private String is_follow;


    public String getUid() {
        return uid;
    }

    /**
     * Reads the active field, not a field named score; 0 is passed as the fallback for text that
     * does not parse.
     */
    public int getScore() {
        return ParseUtils.parseIntOr(active, 0);
    }


    public int getRank() {
        return ParseUtils.parseIntOr(rank, 0);
    }


    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }


    public boolean isFollow() {
        return "1".equals(is_follow);
    }

    /**
     * Writes "1" or "0" so that isFollow, which accepts only "1", reads the new value back.
     */
    public void setFollow(boolean follow) {
        is_follow = follow ? "1" : "0";
    }

    public boolean isFans() {
        return "1".equals(is_fans);
    }
}
