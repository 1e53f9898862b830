/*
 * Search page whose main list is always non-null for readers, while the recommendations are
 * returned as parsed.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.base.bean.CountedDataList;

import java.util.ArrayList;
import java.util.List;

/**
 * The search/keyword/ page: the matching comics, their total, and the server's recommendations.
 */
@Keep
public class SearchResult implements CountedDataList<ComicBean> {
    private int count;
    private List<ComicBean> list = new ArrayList<>();
    private List<ComicBean> recommend_list;

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public List<ComicBean> getDataList(int page) {
        return getList();
    }

    public List<ComicBean> getList() {
        // A parser or setList may leave the field null; a null is replaced by an empty list on
        // read, so getDataList never returns null.
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void setList(List<ComicBean> list) {
        this.list = list;
    }

    public List<ComicBean> getRecommendList() {
        // Has no default, so it is null when the answer has no recommend_list.
        return recommend_list;
    }
}
