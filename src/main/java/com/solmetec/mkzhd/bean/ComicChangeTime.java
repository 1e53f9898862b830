/*
 * Pairs a comic id with its change time, which is kept as text and read as a long with a default
 * of 0.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.umeng.umzid.cache.ParseUtils;

@Keep
public class ComicChangeTime {

    private String comic_id;
    private String change_time;

    public String getComicId() {
        return comic_id;
    }

    public long getChangeTime() {
        return ParseUtils.parseLongOr(change_time, 0L);
    }

}
