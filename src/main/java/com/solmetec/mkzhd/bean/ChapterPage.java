/*
 * Represents one page image of a chapter, with its place in the chapter, the chapter price and VIP
 * flag, and a load-failure state. Setting the page id to ID_DUMMY or setting the failure flag to
 * true both stamp failTime with the current clock. getFailTime therefore reports when the page
 * last entered either state.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class ChapterPage implements Serializable {
    public static final String ID_DUMMY = "dummy";
    private String page_id;
    private String image;
    private String comicId;
    private String chapter_id;
    private String chapterId;
    private String imageQuality;
    private int pageIndex;//页数
    private int chapterIndex;//第几章
    private int totalPageCount;//总页数
    private String title;//章节名称
    private int price;//章节价格
    private boolean isVip;//是否VIP章节
    private boolean isLoadFailure;//是否加载失败
    private long failTime;
    /**
     * Public and created empty, so callers can add to it directly without a null check.
     */
    public List<TalkInfo> talkInfoList = new ArrayList<>();

    public String getPageId() {
        return page_id;
    }

    public String getImage() {
        return image;
    }

    public String getComicId() {
        return comicId;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public String getChapterId() {
        // getChapterId and setChapterId use chapter_id, not the camelCase chapterId field.
        return chapter_id;
    }

    public void setChapterId(String chapterId) {
        this.chapter_id = chapterId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getTotalPageCount() {
        return totalPageCount;
    }

    public void setTotalPageCount(int totalPageCount) {
        this.totalPageCount = totalPageCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public void setPageId(String pageId) {
        this.page_id = pageId;
        // TextUtils.equals accepts null, so a null pageId skips the stamp, and only the exact
        // ID_DUMMY text records failTime.
        if (TextUtils.equals(pageId, ID_DUMMY)) {
            failTime = System.currentTimeMillis();
        }
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageQuality(String imageQuality) {
        this.imageQuality = imageQuality;
    }

    public String getImageQuality() {
        return imageQuality;
    }

    public boolean isLoadFailure() {
        return isLoadFailure;
    }

    public void setLoadFailure(boolean loadFailure) {
        isLoadFailure = loadFailure;
        // Clearing the flag leaves failTime at its last value; only true stamps a new time.
        if (isLoadFailure) {
            failTime = System.currentTimeMillis();
        }
    }

    public long getFailTime() {
        return failTime;
    }
}
