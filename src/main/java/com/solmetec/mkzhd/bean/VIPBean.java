/*
 * Read-only price tier parsed from JSON; the getters keep the underscored field names.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

/**
 * One VIP price tier from vip/v1/; prices are in hundredths.
 */
@Keep
public class VIPBean {
    private String title;
    private int price;
    private int original_price;
    private int number;
    private String is_recom;
    private String recom_remark;
    private int sales_type;
    private String sales_remark;

    public String getTitle() {
        return title;
    }

    /**
     * In hundredths, so 1500 reads as 15.00.
     */
    public int getPrice() {
        return price;
    }

    public int getOriginal_price() {
        return original_price;
    }

    public int getNumber() {
        return number;
    }

    /**
     * The recommendation flag is kept as text, exactly as received.
     */
    public String getIs_recom() {
        return is_recom;
    }

    public String getRecom_remark() {
        return recom_remark;
    }

    public int getSales_type() {
        return sales_type;
    }

    public String getSales_remark() {
        return sales_remark;
    }
}
