/*
 * Wraps the records list of one VIP recommendation response; getRecords returns that same list,
 * not a copy.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * The adverts of advert/app/vip/recom/, shown in the VIP page's grid.
 */
@Keep
public class VIPRecommendComic {
    private List<Advert> records;

    public List<Advert> getRecords() {
        return records;
    }
}
