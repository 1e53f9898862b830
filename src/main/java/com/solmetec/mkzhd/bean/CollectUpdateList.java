/*
 * Holds a ComicBean list with a count; both are returned as stored, and the list is null when it
 * was never set.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.solmetec.library.base.bean.ComicBean;

import java.io.Serializable;
import java.util.List;

@Keep
public class CollectUpdateList implements Serializable {
    int count;
    List<ComicBean> list;

    public List<ComicBean> getList() {
        return list;
    }


    public int getCount() {
        return count;
    }

}
