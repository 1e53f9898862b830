/*
 * Pages comics with a total count, where every page number returns the same stored list.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.base.bean.CountedDataList;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：带页数的comicbean封装类
 */
@Keep
public class ComicBeanListResult implements CountedDataList<ComicBean> {
    private int count;
    /**
     * Starts as an empty ArrayList, so getDataList stays non-null until setDataList passes null.
     */
    private List<ComicBean> list = new ArrayList<>();

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public List<ComicBean> getDataList(int pageNumber) {
        return list;
    }

    public void setDataList(List<ComicBean> dataList) {
        list = dataList;
    }

    public List<ComicBean> getDataList() {
        return list;
    }
}
