/*
 * Parsed page of bought comics; @Keep preserves the count and list field names for reflective
 * parsing.
 */
package com.solmetec.mkzhd;

import android.support.annotation.Keep;

import com.solmetec.library.base.bean.CountedDataList;
import com.solmetec.mkzhd.bean.BuyComic;

import java.util.List;

/**
 * One page of the comics the user has bought (/user/comic/), with the total count.
 */
@Keep
public class BuyComicListResult implements CountedDataList<BuyComic> {

    private int count;
    private List<BuyComic> list;

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public List<BuyComic> getDataList(int page) {
        return list;
    }
}
