/*
 * One parsed page of any item type; the page argument is ignored, and list is null when absent.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.solmetec.library.base.bean.CountedDataList;

import java.util.List;

/**
 * A generic {count, list} page, as returned by message/ and the vip, ticket, gold and coupon logs.
 */
@Keep
public class PageDataList<T> implements CountedDataList<T> {
    private int count;
    private List<T> list;

    @Override
    public int getCount() {
        // The server's total across all pages, not the size of this page.
        return count;
    }

    @Override
    public List<T> getDataList(int page) {
        return list;
    }
}
