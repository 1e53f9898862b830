/*
 * Holds one page image of a cached chapter, keyed by user, comic, chapter and page ids, along with
 * its image quality and per-page cache status. create builds it from a ChapterPage, toChapterPage
 * converts back through JSON, and ChapterCachePageDao stores it as a row of the CHAPTER_CACHE_PAGE
 * table.
 */
package com.solmetec.mkzhd.business.cache.data;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.solmetec.mkzhd.bean.ChapterPage;

/**
 * @Description 漫画分集页面信息(图片地址)
 */
@Keep
public class ChapterCachePage {
    /**
     * 当前漫画缓存状态：待缓存
     */
    public static final int STATUS_WAITING = 0;
    /**
     * 当前漫画缓存状态：正在缓存
     */
    public static final int STATUS_CACHING = 10;
    /**
     * 当前漫画缓存状态：缓存失败
     */
    public static final int STATUS_FAILURE = 20;
    /**
     * 当前漫画缓存状态：已缓存
     */
    public static final int STATUS_COMPLETE = 30;


    /**
     * Row key, null until ChapterCachePageDao writes back the row id after an insert.
     */
    private Long id;
    /**
     * 登陆 uid或游客模式 visitor
     */
    private String uid;
    /**
     * 漫画Id
     */
    private String comicId;
    /**
     * 集Id
     */
    private String chapterId;
    /**
     * 页Id
     */
    @SerializedName(value = "page_id")
    private String pageId;
    /**
     * 页图源
     */
    private String image;
    /**
     * 页图源质量等级800/1000/1200
     */
    private String imageQuality;
    /**
     * 当前缓存状态
     */
    private int status;

    /**
     * An empty or null uid becomes "visitor". imageQuality stays null and status stays 0, which
     * equals STATUS_WAITING, so a newly created page starts as waiting.
     */
    public static ChapterCachePage create(String uid, String comicId, String chapterId, ChapterPage chapterPage) {
        ChapterCachePage chapterCachePage = new ChapterCachePage();
        chapterCachePage.uid = TextUtils.isEmpty(uid) ? "visitor" : uid;
        chapterCachePage.comicId = comicId;
        chapterCachePage.chapterId = chapterId;
        chapterCachePage.pageId = chapterPage.getPageId();
        chapterCachePage.image = chapterPage.getImage();
        return chapterCachePage;
    }

    /**
     * ChapterCachePageDao.readEntity calls this with the columns in table order; values are stored
     * as given, without the "visitor" default.
     */
    public ChapterCachePage(Long id, String uid, String comicId, String chapterId, String pageId, String image, String imageQuality, int status) {
        this.id = id;
        this.uid = uid;
        this.comicId = comicId;
        this.chapterId = chapterId;
        this.pageId = pageId;
        this.image = image;
        this.imageQuality = imageQuality;
        this.status = status;
    }

    public ChapterCachePage() {}

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getComicId() {
        return comicId;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageQuality() {
        return imageQuality;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The STATUS_* constants used here step by 10, from 0 for waiting to 30 for complete.
     */
    public void setStatus(int status) {
        this.status = status;
    }
    /**
     * Converts by serializing this object to JSON and parsing the text as ChapterPage, so pageId
     * travels under its serialized name page_id and only fields whose JSON names ChapterPage
     * declares carry over; the rest are dropped. A new Gson is built on each call.
     */
    public ChapterPage toChapterPage(){
        Gson gson = new Gson();
        String chapterPageInfo=gson.toJson(this);
        return gson.fromJson(chapterPageInfo, ChapterPage.class);
    }

    public void setImageQuality(String imageQuality) {
        this.imageQuality = imageQuality;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChapterCachePage that = (ChapterCachePage) o;

        // Null-safe comparison of uid, comicId, chapterId and pageId; two records with the same
        // four ids are equal even if their row id, image, quality or status differ.
        if (uid != null ? !uid.equals(that.uid) : that.uid != null) return false;
        if (comicId != null ? !comicId.equals(that.comicId) : that.comicId != null) return false;
        if (chapterId != null ? !chapterId.equals(that.chapterId) : that.chapterId != null) return false;
        return pageId != null ? pageId.equals(that.pageId) : that.pageId == null;

    }

    @Override
    public int hashCode() {
        // Treats a null id as hash 0 and combines the four ids with multiplier 31, consistent with
        // equals.
        int result = uid != null ? uid.hashCode() : 0;
        result = 31 * result + (comicId != null ? comicId.hashCode() : 0);
        result = 31 * result + (chapterId != null ? chapterId.hashCode() : 0);
        result = 31 * result + (pageId != null ? pageId.hashCode() : 0);
        return result;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
