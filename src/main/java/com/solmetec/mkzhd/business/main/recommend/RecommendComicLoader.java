/*
 * List adapter for the recommend fragment; it adds nothing to TwoComicRowAdapter beyond passing
 * the context.
 */
package com.solmetec.mkzhd.business.main.recommend;

import android.content.Context;

import com.umeng.umzid.pro.TwoComicRowAdapter;

/**
 * 推荐TAB根布局适配器
 */

public class RecommendComicLoader extends TwoComicRowAdapter {

    public RecommendComicLoader(Context context) {
        super(context);
    }
}
