/*
 * Holds a counted list of reading tickets plus a comic id, exposed through CountedDataList.
 */
package com.solmetec.mkzhd.bean.task;

import android.support.annotation.Keep;

import com.solmetec.library.base.bean.CountedDataList;

import java.util.List;

/**
 * 阅读券
 */
@Keep public class ReadTicketListResult implements CountedDataList<ReadTicket> {

    private int count;
    private List<ReadTicket> list;
    /**
     * Has a setter but no JSON-style name, so it is set by the caller.
     */
    private String comicId;

    public String getComicId() {
        return comicId;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    @Override
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * step is ignored: every call returns the same list, which is null until set.
     */
    @Override
    public List<ReadTicket> getDataList(int step) {
        return list;
    }

    public void setDataList(List<ReadTicket> dataList) {
        this.list = dataList;
    }

}
