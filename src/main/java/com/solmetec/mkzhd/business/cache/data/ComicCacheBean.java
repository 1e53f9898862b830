/*
 * Holds one comic's offline-cache record for a user, and ComicCacheBeanDao stores each field as a
 * table column. @Keep stops the shrinker from renaming or removing members, which Gson's
 * name-based mapping relies on. create builds a record from a ComicBean, defaulting the user to
 * "visitor" and stamping the cache time. update later re-runs the same fill step without touching
 * id, user, cache time or chapter progress. toComicBean converts back through a Gson JSON round
 * trip, and two records are equal when user and comic id match.
 */
package com.solmetec.mkzhd.business.cache.data;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.solmetec.library.base.bean.ComicBean;

import java.io.Serializable;

/**
 * 缓存信息的数据模型
 */
@Keep
public class ComicCacheBean implements Serializable {

    // 缓存状态
    /** 未缓存状态*/
    public static final int STATUS_PENDING = 0;
    /** 缓存中状态*/
    public static final int STATUS_CACHING = 10;
    /** 缓存失败状态*/
    public static final int STATUS_FAILURE = 20;
    /** 缓存完成状态*/
    public static final int STATUS_COMPLETE = 30;
    /** 缓存成功状态*/
    public static final int STATUS_SUCCESS = 40;

    /**
     * Database row id; null until ComicCacheBeanDao inserts the record and writes the new row id
     * back, so a null id means the record is not stored yet.
     */
    private Long id;

    /** 编号*/
    static final long serialVersionUID = 2398729374923L;

    /** 用户*/
    private String uid;

    /** 漫画id*/
    @SerializedName(value = "comic_id")
    private String comicId;

    /** 漫画名称*/
    @SerializedName(value = "title", alternate = "comic_title")
    private String comicName;

    /** 封面*/
    private String cover;

    /** 更新到多少话*/
    @SerializedName(value = "chapter_num", alternate = "latest_chapter_title")
    private String chapterNum;

    /** 阅读到哪一话*/
    @SerializedName(value = "read_chapter_num")
    private String lastReadChapterTitle;

    /**
     * fill never copies this, so create and update leave it unchanged; only setChapterTitle and
     * the full constructor assign it.
     */
    @SerializedName(value = "chapter_title")
    private String chapterTitle;

    /** 阅读到哪一话的id*/
    @SerializedName(value = "chapter_id")
    private String lastReadChapterId;

    /** 阅读时间*/
    @SerializedName(value = "read_time")
    private long readTime;

    private int type;

    private int status;

    /** 是否完结  1：不是完结；，2：完结*/
    private String finish;

    /** 缓存时间  毫秒*/
    private long cacheTime;

    /** 缓存状态*/
    private int cacheStatus;

    /**
     * Starts at 0 from create, and fill never changes it, so a later update keeps the caching
     * progress.
     */
    private int totalChapter;

    /**
     * Grows by one per increaseCachedChapter call and is otherwise set only through the setter or
     * constructor.
     */
    private int cachedChapter;

    /**
     * Copied from the ComicBean on every fill, unlike cacheTime, which is set once.
     */
    private long changeTime;

    /**
     * A null or empty uid becomes "visitor", so equals and hashCode, which dereference uid, also
     * work for guest records. cacheStatus and both chapter counters stay 0, and id stays null
     * until the DAO inserts the record.
     */
    public static ComicCacheBean create(String uid, ComicBean comicBean){
        ComicCacheBean bean = new ComicCacheBean();
        bean.uid = TextUtils.isEmpty(uid) ? "visitor" : uid;
        bean.fill(comicBean);
        // Set after fill and only here, so update never resets the cache time.
        bean.cacheTime = System.currentTimeMillis();
        return bean;
    }

    /**
     * Copies the comic metadata from comicBean, which must be non-null. The boolean finish flag
     * becomes the string code kept in finish: a finished comic gives "2", which isFinish maps back
     * to true, and any other comic gives "1".
     */
    private void fill(ComicBean comicBean){
        this.comicId = comicBean.getComicId();
        this.comicName = comicBean.getComicName();
        this.cover = comicBean.getCover();
        this.chapterNum = comicBean.getChapterNum();
        this.lastReadChapterTitle = comicBean.getLastReadChapter();
        this.lastReadChapterId = comicBean.getLastReadChapterId();
        this.readTime = comicBean.getReadTime();
        this.type = comicBean.getType();
        this.status = comicBean.getStatus();
        if (comicBean.isFinish()){
            this.finish = "2";
        }else{
            this.finish = "1";
        }
        this.changeTime = comicBean.getChangeTime();
    }

    /**
     * Re-copies the comic metadata, for example a newer chapter count. id, uid, cacheTime,
     * cacheStatus and the chapter counters keep their values.
     */
    public void update(ComicBean comicBean){
        fill(comicBean);
    }

    /**
     * Argument order matches column order 0 to 17, which ComicCacheBeanDao.readEntity relies on
     * when it passes cursor columns by position. Reordering either side swaps values of the same
     * type without any error.
     */
    public ComicCacheBean(Long id, String uid, String comicId, String comicName, String cover, String chapterNum, String lastReadChapterTitle, String chapterTitle, String lastReadChapterId, long readTime, int type, int status, String finish, long cacheTime, int cacheStatus, int totalChapter, int cachedChapter, long changeTime) {
        this.id = id;
        this.uid = uid;
        this.comicId = comicId;
        this.comicName = comicName;
        this.cover = cover;
        this.chapterNum = chapterNum;
        this.lastReadChapterTitle = lastReadChapterTitle;
        this.chapterTitle = chapterTitle;
        this.lastReadChapterId = lastReadChapterId;
        this.readTime = readTime;
        this.type = type;
        this.status = status;
        this.finish = finish;
        this.cacheTime = cacheTime;
        this.cacheStatus = cacheStatus;
        this.totalChapter = totalChapter;
        this.cachedChapter = cachedChapter;
        this.changeTime = changeTime;
    }

    /**
     * Used by create; Gson also uses a no-argument constructor when one exists.
     */
    public ComicCacheBean() {
    }

    public String getUid() {
        return uid;
    }

    public String getComicId() {
        return comicId;
    }

    public String getComicName() {
        return comicName;
    }

    public String getCover() {
        return cover;
    }

    public String getChapterNum() {
        return chapterNum;
    }

    /**
     * Returns the same field as getLastReadChapterTitle.
     */
    public String getLastReadChapter() { return lastReadChapterTitle; }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public String getLastReadChapterId() {
        return lastReadChapterId;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only the exact string "2" counts as finished; null, "1" or any other value gives false.
     */
    public boolean isFinish() {
        return "2".equals(finish);
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public int getCacheStatus() {
        return cacheStatus;
    }

    public void setCacheStatus(int cacheStatus) {
        this.cacheStatus = cacheStatus;
    }

    public ComicBean toComicBean(){
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return gson.fromJson(json,ComicBean.class);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public void setComicName(String comicName) {
        this.comicName = comicName;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setChapterNum(String chapterNum) {
        this.chapterNum = chapterNum;
    }

    public String getLastReadChapterTitle() {
        return lastReadChapterTitle;
    }

    public void setLastReadChapterTitle(String lastReadChapterTitle) {
        this.lastReadChapterTitle = lastReadChapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public void setLastReadChapterId(String lastReadChapterId) {
        this.lastReadChapterId = lastReadChapterId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFinish() {
        return finish;
    }

    public void setFinish(String finish) {
        this.finish = finish;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public int getTotalChapter() {
        return totalChapter;
    }

    public void setTotalChapter(int totalChapter) {
        this.totalChapter = totalChapter;
    }

    public int getCachedChapter() {
        return cachedChapter;
    }

    public void setCachedChapter(int cachedChapter) {
        this.cachedChapter = cachedChapter;
    }

    /**
     * Adds one per call and does not compare the count against totalChapter.
     */
    public void increaseCachedChapter(){
        this.cachedChapter++;
    }

    public long getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(long changeTime) {
        this.changeTime = changeTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ComicCacheBean that = (ComicCacheBean) o;
        // Identity is uid plus comicId only, so a stored record and an unsaved record for the same
        // user and comic are equal whatever their id or progress. Both fields must be non-null
        // here and in hashCode, or a NullPointerException is thrown.
        return uid.equals(that.uid) &&
                comicId.equals(that.comicId);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, as 31 * uid.hashCode() + comicId.hashCode(), so
        // equal records get equal hashes.
        int result = uid.hashCode();
        result = 31 * result + comicId.hashCode();
        return result;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
