/*
 * Wraps one page of book comics from the server with a total count and exposes both through
 * CountedDataList.
 */
package com.midafen.xmtj.book.httpresult;

import android.support.annotation.Keep;

import com.midafen.xmtj.book.bean.BookComicBean;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.CountedDataList;

import java.util.List;

@Keep
public class BookComicListResult extends BaseResult implements CountedDataList<BookComicBean>{

    private int count;

    private List<BookComicBean> list;

    @Override
    public int getCount() {
        return count;
    }

    /**
     * The offset is ignored and the whole list is returned; the list stays null unless it was
     * parsed or set.
     */
    @Override
    public List<BookComicBean> getDataList(int offset) {
        return list;
    }

    public void setDataList(List<BookComicBean> list) {
        this.list = list;
    }

}
