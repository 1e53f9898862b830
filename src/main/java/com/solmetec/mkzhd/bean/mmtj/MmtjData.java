/*
 * Collects the fields of one tracking event through a fluent builder: build creates an empty
 * instance and every setter returns that same object, so calls chain. All fields except the two
 * times are strings, and the begin and end times are longs that their getters hand back as decimal
 * text. No setter checks its input, so any string field that was never set reads as null.
 */
package com.solmetec.mkzhd.bean.mmtj;

import android.support.annotation.Keep;

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
public class MmtjData {

    private String pageView;
    private String block;
    private String cid;
    private String ccover;
    private String uid;
    private String sectionName;
    private String displayTypeID;
    private String jsonID;
    private String page;
    private String scrollLeft;
    private String scrollTop;
    private String ccid;
    private String cidsInSection;
    private String cName;
    private long beginTime;
    private long endTime;
    private String gift;


    //采集字段
    private String collectionType;
    private String isCollection;
    private String giftID;
    /**
     * 设备id
     */
    private String deviceId;

    /**
     * Private, so outside code must go through build().
     */
    private MmtjData() {
    }

    /**
     * Returns a new instance with every string null and both times 0; nothing is shared between
     * calls.
     */
    public static MmtjData build() {
        return new MmtjData();
    }

    public String getPageView() {
        return pageView;
    }

    public String getBlock() {
        return block;
    }

    public String getCid() {
        return cid;
    }

    public String getCcover() {
        return ccover;
    }

    public String getUid() {
        return uid;
    }

    public String getSectionName() {
        return sectionName;
    }

    /**
     * 获取DisplayTypeId
     */
    public String getDisplayTypeID() {
        return displayTypeID;
    }

    /**
     * 获取设备id
     */
    public String getDeviceID() {
        return deviceId;
    }

    public String getJsonID() {
        return jsonID;
    }

    public String getPage() {
        return page;
    }

    public String getScrollLeft() {
        return scrollLeft;
    }

    public String getScrollTop() {
        return scrollTop;
    }

    public String getCCid() {
        return ccid;
    }

    /**
     * Reads cidsInSection, the field that setCidsInsection writes.
     */
    public String getCidSinsection() {
        return cidsInSection;
    }

    public String getCName() {
        return cName;
    }

    /**
     * Converts the long to text, so an unset begin time returns "0" rather than null.
     */
    public String getBeginTime() {
        return String.valueOf(beginTime);
    }

    /**
     * Same conversion as getBeginTime: an unset end time gives "0".
     */
    public String getEndTime() {
        return String.valueOf(endTime);
    }

    public String getGift() {
        return gift;
    }

    public String getGiftID() {
        return giftID;
    }

    /**
     * Like every setter here, stores the value and returns this, so
     * build().setPageView(v).setBlock(b) fills two fields on one object.
     */
    public MmtjData setCollectionType(String collectionType) {
        this.collectionType = collectionType;
        return this;
    }

    public MmtjData setIsCollection(String isCollection) {
        this.isCollection = isCollection;
        return this;
    }

    public MmtjData setPageView(String pageView) {
        this.pageView = pageView;
        return this;
    }

    public MmtjData setBlock(String block) {
        this.block = block;
        return this;
    }

    public MmtjData setCid(String cid) {
        this.cid = cid;
        return this;
    }

    public MmtjData setCcover(String ccover) {
        this.ccover = ccover;
        return this;
    }

    public MmtjData setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public MmtjData setSectionName(String sectionName) {
        this.sectionName = sectionName;
        return this;
    }

    public MmtjData setDisplayTypeID(String displayTypeID) {
        this.displayTypeID = displayTypeID;
        return this;
    }

    /**
     * 设置设备id
     */
    public MmtjData setDeviceID(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public MmtjData setJsonID(String jsonID) {
        this.jsonID = jsonID;
        return this;
    }

    public MmtjData setPage(String page) {
        this.page = page;
        return this;
    }

    public MmtjData setScrollLeft(String scrollLeft) {
        this.scrollLeft = scrollLeft;
        return this;
    }

    public MmtjData setScrollTop(String scrollTop) {
        this.scrollTop = scrollTop;
        return this;
    }

    public MmtjData setCCid(String ccid) {
        this.ccid = ccid;
        return this;
    }

    /**
     * Writes the field that getCidSinsection reads; the two method names differ in spelling.
     */
    public MmtjData setCidsInsection(String cidsInSection) {
        this.cidsInSection = cidsInSection;
        return this;
    }

    public MmtjData setCName(String cName) {
        this.cName = cName;
        return this;
    }

    /**
     * Stored as a long; getBeginTime later returns it as text.
     */
    public MmtjData setBeginTime(long beginTime) {
        this.beginTime = beginTime;
        return this;
    }

    public MmtjData setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public MmtjData setGift(String gift){
        this.gift = gift;
        return this;
    }

    public MmtjData setGiftID(String giftID){
        this.giftID = giftID;
        return this;
    }

}
