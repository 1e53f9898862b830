/*
 * A distinct subtype of SmallGridAdapter with no behaviour of its own. All constructor arguments
 * are forwarded unchanged.
 */
package com.umeng.umzid.cache;

import android.content.Context;

import com.solmetec.library.base.bean.ComicBean;

import java.util.List;

public class SmallGridAdapterB extends SmallGridAdapter {


    public SmallGridAdapterB(Context c, List<ComicBean> list, int itemWidth, int itemHeight) {
        super(c, list, itemWidth, itemHeight);
    }
}
