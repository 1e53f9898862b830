/*
 * Parsed timeline page; the page argument is ignored, count is the server's total, and list may be
 * null.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.solmetec.library.base.bean.CountedDataList;

import java.util.List;

/**
 * A page of a user's timeline from user/timeline/ or person/timeline/.
 */
@Keep
public class UserActiveEventList implements CountedDataList<UserActiveEvent> {
    private int count;
    private List<UserActiveEvent> list;

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public List<UserActiveEvent> getDataList(int page) {
        return list;
    }
}
