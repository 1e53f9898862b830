/*
 * Grid adapter that adds no behaviour of its own and passes the comics, item width and gap
 * unchanged to BigGridAdapter.
 */
package com.solmetec.mkzhd.business.main.recommend;

import android.content.Context;

import com.umeng.umzid.cache.BigGridAdapter;
import com.solmetec.library.base.bean.ComicBean;

import java.util.List;

/**
 * 网格类型的adapter
 */

public class RecommendHorizontalAdapter extends BigGridAdapter {

    public RecommendHorizontalAdapter(Context context, List<ComicBean> numArr, int width, int gap) {
        super(context, numArr, width, gap);
    }
}
