/*
 * Groups a page of comics into rows of four for a row-based list. It keeps the raw result and
 * splits it each time a page is requested.
 */
package com.solmetec.mkzhd.business.category;

import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.base.bean.CountedDataList;
import com.solmetec.mkzhd.bean.ComicBeanListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 漫画结果列表转行列表（一行单元按4个组）
 */
public class ComicRowList implements CountedDataList<List<ComicBean>>{

    private ComicBeanListResult result;

    public ComicRowList(ComicBeanListResult result) {
        this.result = result;
    }

    @Override
    public int getCount() {
        // This is the ceiling of the count divided by four. For example, 9 comics give (9 - 1) / 4
        // + 1 = 3 rows, and 0 gives 0.
        return result.getCount() == 0? 0 : (result.getCount() - 1) / 4 + 1;
    }

    @Override
    public List<List<ComicBean>> getDataList(int page) {
        List<List<ComicBean>> dataList = new ArrayList<>();
        List<ComicBean> list = result.getDataList(page);
        int cnt = list.size();
        // Each row takes up to four comics starting at i, and only the last row may be shorter, so
        // 10 comics make rows of 4, 4 and 2.
        for (int i=0; i < cnt; i+=4) {//每行4个
            List<ComicBean> data = new ArrayList<>();
            data.add(list.get(i));
            if (i+1 < cnt) {
                data.add(list.get(i+1));
            }
            if (i+2 < cnt) {
                data.add(list.get(i+2));
            }
            if (i+3 < cnt) {
                data.add(list.get(i+3));
            }
            dataList.add(data);
        }

        return dataList;
    }
}
