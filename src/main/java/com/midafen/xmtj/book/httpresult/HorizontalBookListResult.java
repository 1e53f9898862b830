/*
 * Regroups a BookListResult into rows of two books each, and reports its count in rows rather than
 * in books.
 */
package com.midafen.xmtj.book.httpresult;

import android.support.annotation.Keep;

import com.midafen.xmtj.book.bean.BookBean;
import com.solmetec.library.base.bean.CountedDataList;

import java.util.ArrayList;
import java.util.List;

@Keep
public class HorizontalBookListResult implements CountedDataList<List<BookBean>>{

    private BookListResult comicBeanListResult;

    public HorizontalBookListResult(BookListResult comicBeanListResult){
        this.comicBeanListResult = comicBeanListResult;
    }

    @Override
    public int getCount() {
       // The row count is the book count divided by two and rounded up: 5 books give (5-1)/2+1 = 3
       // rows, 4 give 2, and 0 gives 0.
       return comicBeanListResult.getCount() == 0 ? 0 : (comicBeanListResult.getCount()-1)/2 + 1;
    }

    @Override
    public List<List<BookBean>> getDataList(int offset) {
        List<List<BookBean >> lists = new ArrayList<>();
        // The offset goes to BookListResult, which returns its whole list whatever the offset.
        List<BookBean> list1 = comicBeanListResult.getDataList(offset);
        int dataSize = list1.size();
        // Consecutive items are paired, and an odd count leaves a last row with one book; five
        // books become [0,1], [2,3], [4].
        for (int i = 0; i < dataSize; i = i + 2) {
            List<BookBean> list = new ArrayList<BookBean>();
            list.add(list1.get(i));
            if (i + 1 < dataSize) {
                list.add(list1.get(i + 1));
            }
            lists.add(list);
        }
        return lists;
    }

}
