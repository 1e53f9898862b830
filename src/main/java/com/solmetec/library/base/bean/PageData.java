/*
 * Common interface for paged data: a list of items plus an int count.
 */
package com.solmetec.library.base.bean;

import java.util.List;

/**
 * 分页数据的共同接口
 */

public interface PageData<T> {

    public List<T> getDataList(int sex);

    int getCount();
}
