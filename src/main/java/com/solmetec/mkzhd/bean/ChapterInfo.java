/*
 * Describes one chapter as text fields with number-typed accessors. Numeric getters parse the
 * stored text with a default of 0, and numeric setters write it back through String.valueOf. The
 * image size for each quality sits in three width fields. setChapterSizeInfo fills them, and
 * getWidthArray or getDiskConsume reads them, both keyed by the same quality strings.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.umeng.umzid.cache.ParseUtils;

import java.io.Serializable;

@Keep
public class ChapterInfo implements Serializable {
    private String change_time;
    private String chapter_id;
    private String number;
    private String sort;
    private String title;
    private String title_alias;
    private String is_vip;
    private String price;
    private String read_count;
    private String start_time;
    private String is_theater;
    private String buy_status;
    private String cover;
    private String width_800;
    private String width_1000;
    private String width_1200;
    /**
     * Unlike the text fields above, pageSize, isDownload and isRead are held as primitives and
     * change only through their setters.
     */
    private int pageSize;

    private boolean isDownload;
    /**
     * 判断当前章节是否已被用户阅读。
     */
    private boolean isRead;

    public long getChangeTime() {
        return ParseUtils.parseLongOr(change_time, 0L);
    }

    public String getChapterId() {
        return chapter_id;
    }

    public int getNumber() {
        return ParseUtils.parseIntOr(number, 0);
    }

    public int getSort() {
        return ParseUtils.parseIntOr(sort, 0);
    }

    public String getShowNumber() {
        return title_alias;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public boolean isVip() {
        return "1".equals(is_vip);
    }

    public int getPrice() {
        return ParseUtils.parseIntOr(price, 0);
    }

    public int getReadCount() {
        return ParseUtils.parseIntOr(read_count, 0);
    }

    public long getStartTime() {
        return ParseUtils.parseLongOr(start_time, 0L);
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Only "1" counts as bought. setBuyStatus stores any text unchecked, while setHasBought stores
     * only "1" or "0".
     */
    public boolean hasBought() {
        return "1".equals(buy_status);
    }

    public void setBuyStatus(String buyStatus) {
        buy_status = buyStatus;
    }

    public String getBuyStatus() {
        return buy_status;
    }

    public void setHasBought(boolean hasBought) {
        if (hasBought) {
            buy_status = "1";
        } else {
            buy_status = "0";
        }
    }

    public boolean isSpecialChapter() {
        return "1".equals(is_theater);
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setChapterId(String chapterId) {
        this.chapter_id = chapterId;
    }

    public void setNumber(int number) {
        // Stored as text so that getNumber parses it back; setNumber(5) stores "5".
        this.number = String.valueOf(number);
    }

    public void setSort(int sort) {
        this.sort = String.valueOf(sort);
    }

    public void setTitleAlias(String titleAlias) {
        this.title_alias = titleAlias;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setIsVip(String isVip) {
        this.is_vip = isVip;
    }

    public void setPrice(int price) {
        this.price = String.valueOf(price);
    }

    public void setReadCount(int readCount) {
        this.read_count = String.valueOf(readCount);
    }

    public void setStartTime(long startTime) {
        this.start_time = String.valueOf(startTime);
    }

    public void setIsTheater(String isTheater) {
        this.is_theater = isTheater;
    }

    public void setChapterSizeInfo(String type, String size) {
        // Switching on a null type throws NullPointerException. Any unrecognised type, like
        // "!page-800-x" itself, lands in width_800.
        switch (type) {
            case "!page-1000-x":
                width_1000 = size;
                break;
            case "!page-1200-x":
                width_1200 = size;
                break;
            case "!page-800-x":
            default:
                width_800 = size;
                break;
        }
    }

    /**
     * The order is fixed: index 0 is width_800, 1 is width_1000 and 2 is width_1200, each parsed
     * with a default of 0.
     */
    public long[] getWidthArray() {
        long[] widths = new long[3];
        widths[0] = ParseUtils.parseLongOr(width_800, 0L);
        widths[1] = ParseUtils.parseLongOr(width_1000, 0L);
        widths[2] = ParseUtils.parseLongOr(width_1200, 0L);
        return widths;
    }

    public long getDiskConsume(String imageQuality) {
        // TextUtils.isEmpty also covers null, so the switch below never sees a null quality; both
        // cases give the width_800 value.
        if (TextUtils.isEmpty(imageQuality)) {
            return ParseUtils.parseLongOr(width_800, 0L);
        }
        long result = 0;
        // For example "!page-1000-x" returns the parsed width_1000 value, and unrecognised
        // qualities fall back to width_800, as in setChapterSizeInfo.
        switch (imageQuality) {
            case "!page-1200-x":
                result = ParseUtils.parseLongOr(width_1200, 0L);
                break;
            case "!page-1000-x":
                result = ParseUtils.parseLongOr(width_1000, 0L);
                break;
            case "!page-800-x":
            default:
                result = ParseUtils.parseLongOr(width_800, 0L);
                break;
        }
        return result;
    }
}
