/*
 * Gift record filled either by a JSON parser or through its setters. The price is kept as the
 * server's text and read as an int.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.umeng.umzid.cache.ParseUtils;

/**
 * A gift a reader can give a comic; price is in gold.
 */
@Keep
public class MkzGift {
    private String id;
    private String title;
    private String price;
    private String cover;
    private String thumb;
    private String intro;
    private String remark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Parsed on every call with 0 as parseIntOr's fallback, so a price of "12" gives 12.
     */
    public int getPrice() {
        return ParseUtils.parseIntOr(price, 0);
    }

    /**
     * Stores the raw text, so no number check happens until getPrice.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
