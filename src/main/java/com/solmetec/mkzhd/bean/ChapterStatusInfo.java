/*
 * Holds a read-only chapter status whose values are all returned as raw text. Nothing is parsed,
 * so callers must convert the price, number and VIP flag themselves. There are no setters or
 * constructor arguments, so values can only come from field-level filling such as Gson's.
 */
package com.solmetec.mkzhd.bean;

import com.google.gson.annotations.SerializedName;

public class ChapterStatusInfo {

    private String title;
    private String num;
    private String price;
    /**
     * The SerializedName annotation maps the server key "is_vip" onto this field.
     */
    @SerializedName(value = "is_vip")
    private String isVip;
    private String status;
    private String platform;

    public String getTitle() {
        return title;
    }


    public String getNum() {
        return num;
    }


    public String getPrice() {
        return price;
    }

    public String getIsVip() {
        return isVip;
    }


    public String getStatus() {
        return status;
    }


    public String getPlatform() {
        return platform;
    }
}
