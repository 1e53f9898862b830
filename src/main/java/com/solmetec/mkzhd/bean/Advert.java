/*
 * Banner item parsed from JSON; the gender arrives as text and is read as an int.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.solmetec.mkzhd.common.views.autopager.BannerItem;
import com.umeng.umzid.cache.ParseUtils;

/**
 * A slide or banner advert: an image that opens a link, shown to one gender.
 */
@Keep
public class Advert implements BannerItem {
    private String title;
    private String image;
    private String link;
    private String gender;

    @Override
    public String getImageUrl() {
        return image;
    }

    @Override
    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public int getGender() {
        // Parsed on each call, with 0 given to parseIntOr as the fallback value.
        return ParseUtils.parseIntOr(gender, 0);
    }
}
