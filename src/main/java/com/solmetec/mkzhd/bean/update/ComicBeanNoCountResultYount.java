/*
 * Holds one page of comics for a paged list that reports no real total. getCount always answers
 * Integer.MAX_VALUE, whatever setCount stored, and getDataList ignores the page number and returns
 * the whole held list. Both getDataListSubList overloads cut a slice from that list for callers
 * that show only part of it.
 */
package com.solmetec.mkzhd.bean.update;

import android.support.annotation.Keep;

import com.solmetec.library.base.bean.CountedDataList;
import com.umeng.umzid.cache.ListUtils;
import com.solmetec.mkzhd.bean.ComicBeanYount;

import java.util.List;

/**
 * 漫画列表分页数据，不带总数
 */
@Keep
public class ComicBeanNoCountResultYount implements CountedDataList<ComicBeanYount> {
    private List<ComicBeanYount> list;
    private int style;
    private int count;//总数

    public ComicBeanNoCountResultYount(List<ComicBeanYount> list) {
        this.list = list;
    }

    @Override
    public List<ComicBeanYount> getDataList(int page) {
        return list;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    /**
     * 返回前maxSize条数据,如果maxSize>total, 直接返回全部（即list）
     */
    public List<ComicBeanYount> getDataListSubList(int maxSize) {
        if (ListUtils.isEmpty(list)) {
            return null;
        }
        // Example: with 10 comics, maxSize 12 returns all 10 and maxSize 4 returns items 0 to 3.
        // The slice is a List.subList view of the held list.
        if (maxSize > list.size()) {
            return list;
        } else {
            return list.subList(0, maxSize);
        }
    }

    public int getStyle() {
        return style;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDataList(List<ComicBeanYount> list) {
        this.list = list;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public List<ComicBeanYount> getDataList() {
        return list;
    }

    public ComicBeanNoCountResultYount() {
    }

    public List<ComicBeanYount> getDataListSubList(int start, int end) {
        // An empty or null list, a negative start or an end below start gives null. With 10
        // comics, (2, 6) returns items 2 to 5, and (8, 15) is cut back to items 8 and 9.
        if (ListUtils.isEmpty(list) || end < start || start < 0) {
            return null;
        }
        if (start > list.size()) {
            return list;
        } else {
            if (start <= list.size() && list.size() > end) {
                return list.subList(start, end);
            } else {
                return list.subList(start, list.size());
            }
        }
    }

}
