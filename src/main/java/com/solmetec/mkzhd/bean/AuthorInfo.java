/*
 * Read-only author profile: fields are returned as stored, the comics as ComicBean items, and only
 * identity is turned into a boolean.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.solmetec.library.base.bean.ComicBean;

import java.util.List;

@Keep
public class AuthorInfo {
    private String uid;
    private String title;
    private String avatar;
    private List<ComicBean> comic_list;
    private String comic_total;
    private String identity;

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<ComicBean> getComicList() {
        return comic_list;
    }

    public String getComicTotal() {
        return comic_total;
    }

    public boolean isIdentity() {
        // Only the exact text "1" is true; null, "0" or any other value gives false.
        return "1".equals(identity);
    }
}
