/*
 * Wraps a comic list with a style code and offers two ways to cut it into a sub-list; the page
 * number given to getDataList is ignored.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.umeng.umzid.cache.ListUtils;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.base.bean.CountedDataList;

import java.util.List;

/**
 * 描述：不带总数的comicbean封装类，getCount始终返回最大值
 */
@Keep
public class ComicBeanNoCountResult implements CountedDataList<ComicBean> {
    private int count;
    private int style;
    private List<ComicBean> list;

    public ComicBeanNoCountResult(List<ComicBean> list) {
        this.list = list;
    }

    public ComicBeanNoCountResult() {
    }
    public void setStyle(int style){
        this.style=style;
    }
    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public List<ComicBean> getDataList(int pageNumber) {
        return list;
    }

    public List<ComicBean> getDataList() {
        return list;
    }


    public void setDataList(List<ComicBean> dataList) {
        list = dataList;
    }
    /**
     * Null when ListUtils.isEmpty(list) is true; otherwise the first maxSize items, or the whole list if
     * maxSize exceeds the size. subList is a view backed by list.
     */
    public List<ComicBean> getDataListSubList(int maxSize) {
        // A negative maxSize reaches subList(0, maxSize), which throws IndexOutOfBoundsException.
        return ListUtils.isEmpty(list) ? null : (maxSize > list.size() ? list : list.subList(0, maxSize));
    }
    public List<ComicBean> getDataListSubList(int startIndex,int endIndex) {
        // Returns null when ListUtils.isEmpty(list) holds, the range is reversed or startIndex is
        // negative. With 5 items, (1, 3) gives indexes 1 and 2 and (2, 7) clips to indexes 2 to 4.
        // (6, 8) returns the whole list because the start is past the end, and (3, 1) gives null.
        if(!ListUtils.isEmpty(list)&&endIndex>=startIndex&&startIndex>=0){
            if(startIndex>list.size()){
                return list;
            }
            if(endIndex<=list.size()&&list.size()>endIndex){
                return list.subList(startIndex,endIndex);
            }else {
                return list.subList(startIndex,list.size());
            }
        }
       return null;
    }

    public int getStyle() {
        return style;
    }
}
