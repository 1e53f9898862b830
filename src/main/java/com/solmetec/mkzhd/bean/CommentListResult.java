/*
 * Adapts one fetched comment list to the CountedDataList interface, with the total count passed in
 * separately from the list.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.solmetec.library.base.bean.CountedDataList;

import java.util.List;

@Keep
public class CommentListResult implements CountedDataList<CommentBean> {
    private int count;
    private List<CommentBean> list;

    public CommentListResult(List<CommentBean> list, int count) {
        this.count = count;
        this.list = list;
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * The page argument is ignored: every page returns the same list given to the constructor.
     */
    @Override
    public List<CommentBean> getDataList(int page) {
        return list;
    }
}
