/*
 * Wraps a comic list with a total count supplied by the caller; the count is never checked against
 * the list size.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.solmetec.library.base.bean.CountedDataList;

import java.util.List;

@Keep
public class AuthorComicResult implements CountedDataList<AuthorComic> {
    private int count;
    private List<AuthorComic> list;

    public AuthorComicResult(List<AuthorComic> list,int count) {
        this.count=count;
        this.list=list;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public List<AuthorComic> getDataList(int pageNumber) {
        // The page number is ignored, so every page gets the same list reference.
        return list;
    }
}
