/*
 * Holds one ad's settings as plain fields. ComicBeanYount reads coords for placement and record_id
 * for identity, and the two timing getters substitute defaults when the stored value is 0.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 广告信息
 */
@Keep
public class ReadAdvert implements Serializable {

    private String advertiser;
    private String android_pad_version;
    private String android_version;
    /**
     * citycode and uid start as empty strings rather than null, and this class has no setter for
     * either.
     */
    private String citycode = "";
    /**
     * Read by ComicBeanYount as comma-separated integers such as "120,340", where the first is X
     * and the second is Y. This class has no setter for it.
     */
    private String coords;
    private String end_time;
    private String gender;
    protected String image;
    protected String image_shade;
    private int interval_time;
    private String ipad_version;
    private String iphone_version;
    private String link;
    private String read_type;
    /**
     * ComicBeanYount compares and hashes ads by this id when their comic_id is empty.
     */
    private String record_id;
    private String render_type;
    private int show_time;
    private String start_time;
    private String sub_title;
    private String title;
    private String type;
    private String uid = "";
    private String vip;
    private int weight;

    public String getAdvertiser() {
        return advertiser;
    }

    public String getAndroid_pad_version() {
        return android_pad_version;
    }

    public String getAndroid_version() {
        return android_version;
    }

    public String getCitycode() {
        return citycode;
    }

    public String getCoords() {
        return coords;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getGender() {
        return gender;
    }

    public String getImage() {
        return image;
    }

    public String getImage_shade() {
        return image_shade;
    }

    /**
     * 0, which is also the value when the payload omits interval_time, reads as 300. Any other
     * value, negatives included, passes through.
     */
    public int getInterval_time() {
        return interval_time == 0 ? 300 : interval_time;
    }

    public String getIpad_version() {
        return ipad_version;
    }

    public String getIphone_version() {
        return iphone_version;
    }

    public String getLink() {
        return link;
    }

    public String getRead_type() {
        return read_type;
    }

    public String getRecord_id() {
        return record_id;
    }

    public String getRender_type() {
        return render_type;
    }

    /**
     * Uses the same rule as getInterval_time with 3 as the default: a stored 0 reads as 3, while 5
     * reads as 5.
     */
    public int getShow_time() {
        return show_time == 0 ? 3 : show_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getVip() {
        return vip;
    }

    public int getWeight() {
        return weight;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public void setAndroid_version(String android_version) {
        this.android_version = android_version;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Storing 0 here makes getInterval_time report 300 again.
     */
    public void setInterval_time(int interval_time) {
        this.interval_time = interval_time;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setRead_type(String read_type) {
        this.read_type = read_type;
    }

    public void setRender_type(String render_type) {
        this.render_type = render_type;
    }

    /**
     * Likewise, storing 0 makes getShow_time report 3.
     */
    public void setShow_time(int show_time) {
        this.show_time = show_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }
}
