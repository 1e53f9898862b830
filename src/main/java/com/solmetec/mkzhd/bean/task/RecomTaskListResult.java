/*
 * Counted list of recommended tasks for CountedDataList; count has no setter here.
 */
package com.solmetec.mkzhd.bean.task;

import android.support.annotation.Keep;

import com.solmetec.library.base.bean.CountedDataList;

import java.util.List;

/**
 * 推荐任务
 */
@Keep public class RecomTaskListResult implements CountedDataList<RecomTask> {

    private int count;
    private List<RecomTask> list;

    @Override
    public int getCount() {
        return count;
    }

    /**
     * step is ignored and the stored list is returned as is, null until set.
     */
    @Override
    public List<RecomTask> getDataList(int step) {
        return list;
    }

    public void setDataList(List<RecomTask> dataList) {
        this.list = dataList;
    }
}
