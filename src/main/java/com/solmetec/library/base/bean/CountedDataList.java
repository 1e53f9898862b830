package com.solmetec.library.base.bean;

import java.util.List;

/**
 * 带有数量的数据列表
 */
public interface CountedDataList<T> {
    /**
     * 获取所有数据的总数
     */
    int getCount();

    /**
     * 获取数据列表
     */
    List<T> getDataList(int index);
}
