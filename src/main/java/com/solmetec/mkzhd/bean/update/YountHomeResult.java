/*
 * Page source that returns the same set list for every page number and always reports a count of
 * zero.
 */
package com.solmetec.mkzhd.bean.update;

import com.solmetec.library.sensors_data_utils.PageDataSource;
import com.solmetec.mkzhd.bean.ComicBeanYount;

import java.util.List;

public class YountHomeResult implements PageDataSource<ComicBeanYount> {
    private List<ComicBeanYount> list;

    public List<ComicBeanYount> getDataList(int page) {
        return list;
    }

    public void setList(List<ComicBeanYount> list) {
        this.list = list;
    }

    public int getCount() {
        return 0;
    }
}
