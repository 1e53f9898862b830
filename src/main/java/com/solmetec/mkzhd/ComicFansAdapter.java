/*
 * Wraps a page of fans already fetched and returns that same list, uncopied, for every page
 * number.
 */
package com.solmetec.mkzhd;

import com.solmetec.library.base.bean.CountedDataList;
import com.solmetec.mkzhd.bean.ComicFans;

import java.util.List;

/**
 * One page of comic fans as list data; the server gives no total, so getCount never ends paging.
 */
public class ComicFansAdapter implements CountedDataList<ComicFans> {

    private final List<ComicFans> list;

    public ComicFansAdapter(List<ComicFans> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // The largest int, so no loaded total can reach it.
        return Integer.MAX_VALUE;
    }

    @Override
    public List<ComicFans> getDataList(int page) {
        return list;
    }
}
