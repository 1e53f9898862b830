/*
 * A purchasable goods item with prices and a discount window held as strings; getPriceInGold picks
 * the discount or sale price by comparing the current time in seconds with that window, and
 * getPriceInRMB scales the chosen price down.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.umeng.umzid.cache.ParseUtils;

@Keep
public class MkzGoods {
    private String goods_id;
    private String goods_title;
    private String title;
    private String remark;
    private String goods_cover;
    private String cover;
    private String price_sale;
    private String price_original;
    private String price_special;
    private String special_start_time;
    private String special_end_time;


    public String getGoodsId() {
        return goods_id;
    }

    public String getGoodsTitle() {
        return goods_title;
    }

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }

    public String getGoodsCover() {
        return goods_cover;
    }

    public String getCover() {
        return cover;
    }


    public int getSalePrice() {
        return ParseUtils.parseIntOr(price_sale, 0);
    }

    public int getOriginalPrice() {
        return ParseUtils.parseIntOr(price_original, 0);
    }

    public int getDiscountPrice() {
        return ParseUtils.parseIntOr(price_special, 0);
    }

    public long getDiscountStartTime() {
        return  ParseUtils.parseIntOr(special_start_time,0);
    }

    public long getDiscountEndTime() {
        return  ParseUtils.parseLongOr(special_end_time,0L);
    }

    public int getPriceInGold() {
        // Current time in whole seconds, the unit the window bounds are compared in.
        long currentTime = System.currentTimeMillis() / 1000L;
        // Both bounds are inclusive; when both parse as 0, no present time falls inside, so the
        // sale price is used.
        if (currentTime >= getDiscountStartTime() && currentTime <= getDiscountEndTime()) {
            return getDiscountPrice();
        } else {
            return getSalePrice();
        }
    }

    public int getPriceInRMB() {
        // Integer division by 100 truncates: 350 becomes 3 and 99 becomes 0.
        return getPriceInGold() / 100;
    }
}
