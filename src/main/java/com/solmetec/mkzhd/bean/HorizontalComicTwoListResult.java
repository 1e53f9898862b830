/*
 * Presents a ComicBeanNoCountResult as rows of two comics, so the item count becomes a row count.
 */
package com.solmetec.mkzhd.bean;

import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.base.bean.CountedDataList;

import java.util.ArrayList;
import java.util.List;

public class HorizontalComicTwoListResult implements CountedDataList<List<ComicBean>>  {

    private ComicBeanNoCountResult comicBeanListResult;

    public HorizontalComicTwoListResult(ComicBeanNoCountResult comicBeanListResult) {
        this.comicBeanListResult = comicBeanListResult;
    }

    @Override
    public int getCount() {
        // Zero needs its own branch, because (0 - 1) / 2 + 1 is 1 in integer arithmetic.
        if(comicBeanListResult.getCount() == 0){
            return   0;
        }else {
            // Rounds up: 5 items give (5 - 1) / 2 + 1 = 3 rows, 4 items give 2.
            return (comicBeanListResult.getCount() - 1) / 2 + 1;
        }
    }

    @Override
    public List<List<ComicBean>> getDataList(int page) {
        List<List<ComicBean>> dstList = new ArrayList<>();
        List<ComicBean> comicList = comicBeanListResult.getDataList(page);
        int size = comicList.size();
        // Steps by two; with a, b, c, d, e this builds [a, b], [c, d] and [e], the last row
        // holding one comic when the size is odd.
        for (int i =0;i<size;i+=2){
            List<ComicBean> list1 = new ArrayList<>();
            list1.add(comicList.get(i));
            if(i+1<size){
                list1.add(comicList.get(i+1));
            }
            dstList.add(list1);
        }
        return dstList;
    }
}
