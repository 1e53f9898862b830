/*
 * Wraps a list of ComicFans together with the current user's own active value, which getUserScore
 * parses to an int with 0 as the fallback.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.umeng.umzid.cache.ParseUtils;

import java.util.List;

@Keep
public class ComicFansListResult {
    private List<ComicFans> list;
    private String my_active;

    public List<ComicFans> getList() {
        return list;
    }


    public int getUserScore() {
        return ParseUtils.parseIntOr(my_active, 0);
    }



}
