/*
 * Holds one page of BookBean items together with the server's total count, for paged lists.
 */
package com.midafen.xmtj.book.httpresult;

import android.support.annotation.Keep;

import com.midafen.xmtj.book.bean.BookBean;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.CountedDataList;

import java.util.ArrayList;
import java.util.List;

@Keep
public class BookListResult extends BaseResult implements CountedDataList<BookBean>{

    private int count;

    /**
     * Starts as an empty list, so a response without a list key yields an empty list rather than
     * null.
     */
    private List<BookBean> list = new ArrayList<>();

    @Override
    public int getCount() {
        return count;
    }

    /**
     * The offset is ignored and the whole list is returned.
     */
    @Override
    public List<BookBean> getDataList(int offset) {
        return list;
    }

    public void setDataList(List<BookBean> list) {
        this.list = list;
    }

}
