/*
 * Gson-mapped comic record holding catalog data (title, covers, chapters, counts, status) and the
 * user's reading position. Numeric and flag fields are kept as JSON strings and turned into
 * numbers or booleans only in getters, each with a fixed fallback. equals and hashCode use
 * comic_id alone, so collections treat two beans with the same id as one comic.
 */
package com.solmetec.library.base.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.umeng.umzid.cache.DebugLog;
import com.umeng.umzid.cache.ParseUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class ComicBean implements Serializable {
    public static final String DEFAULT_PAGE_ID = "0";
    /**
     * 漫画男女频分类
     */
    public static final String TYPE_AUDIENCE_BOY = "1";//男频
    public static final String TYPE_AUDIENCE_GIRL = "2";//女频


    public static final int TYPE_FINISH_DEFAULT = 0;//默认
    public static final int TYPE_FINISH_SERIALIZE = 1;//连载
    public static final int TYPE_FINISH_END = 2;//完结

    private String comic_id;
    /**
     * Gson reads this from "title" or "comic_title" and writes it back as "title"; the other
     * alternate names below work the same way.
     */
    @SerializedName(value = "title", alternate = "comic_title")
    private String comicName;
    @SerializedName(value = "cover", alternate = "comic_cover")
    private String cover;
    @SerializedName(value = "cover_lateral")
    private String coverLateral;//横版
    private String description;
    private String feature;
    private String recom_cover;

    private String author_title;

    @SerializedName(value = "chapter_num", alternate = "chapter_number")
    private String chapter_num;//最后章节号

    @SerializedName(value = "chapter_title", alternate = "read_chapter_title")
    private String chapter_title;//最后章节

    @SerializedName(value = "latest_chapter_title")
    private String latestChapterTitle;//最新更新的章节名称
    private String price;// 一个章节价格
    @SerializedName(value = "read_count", alternate = "chapter_read_count")
    protected String readCount;//阅读次数
    @SerializedName(value = "amount")
    private String ticketNum;//月票数量
    private String frequency;
    @SerializedName(value = "collection_count")
    protected String collectionNum;//收藏

    private String theme_id;

    private String type;
    private String status;
    private String finish;//漫画完结  1连载中 2完结

    //记录用
    @SerializedName(value = "read_chapter_num", alternate = "read_chapter_number")
    private String lastReadChapterNum;//最后读到的章节号

    @SerializedName(value = "chapter_id", alternate = "read_chapter_id")
    private String lastReadChapterId;//最后读到的章节id
    @SerializedName(value = "page_id", alternate = "read_page_id")
    private String lastPageId;//最后读到的页码id
    /**
     * read_time is a long taken as-is, while changeTime below stays a string parsed on each call
     * to getChangeTime.
     */
    @SerializedName(value = "read_time")
    private long read_time;//阅读时间点
    @SerializedName(value = "change_time")
    protected String changeTime;
    private String is_update;
    private String is_vip;
    private long comic_look_time;
    private long latest_start_time;
    //版权信息
    private int copyright;

    public long getLatest_start_time() {
        return latest_start_time;
    }

    public void setLatest_start_time(long latest_start_time) {
        this.latest_start_time = latest_start_time;
    }

    public long getComic_look_time() {
        return comic_look_time;
    }

    public void setComic_look_time(long comic_look_time) {
        this.comic_look_time = comic_look_time;
    }


    @Override
    public int hashCode() {
        // Consistent with equals by hashing comic_id only, so the id must be set before the bean
        // goes into a hash collection.
        return comic_id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // A ComicBean matches on comic_id regardless of every other field and logs a debug line;
        // any other type falls through to Object.equals, which is identity and so false here.
        if (o instanceof ComicBean) {
            DebugLog.logDebug("更新的漫画：" + comic_id + "==" + ((ComicBean) o).comic_id);
            return comic_id.equals(((ComicBean) o).comic_id);
        }
        return super.equals(o);
    }

    public String getComicId() {
        return comic_id;
    }

    public void setComicId(String comicId) {
        this.comic_id = comicId;
    }

    public String getComicName() {
        return comicName;
    }

    public void setComicName(String name) {
        this.comicName = name;
    }

    public String getRecommendCover() {
        return recom_cover;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getCoverLateral() {
        return coverLateral;
    }

    public String getFeature() {
        return feature;
    }

    public String getAuthorName() {
        return author_title;
    }

    public void setAuthorTitle(String author_title) {
        this.author_title = author_title;
    }

    /**
     * 获得最后的章节号
     */
    public String getChapterNum() {
        return chapter_num;
    }

    /**
     * 获得最后的章节名称
     */
    public String getLastChapterTitle() {
        return latestChapterTitle;
    }

    public void setLastChapterTitle(String title) {
        this.latestChapterTitle = title;
    }

    public String getPrice() {
        // A missing or empty price becomes the string "-1"; e.g. JSON without a "price" key yields
        // "-1".
        return TextUtils.isEmpty(price) ? "-1" : price;
    }

    public void setChapterNum(String num) {
        this.chapter_num = num;
    }

    public String getChapterTitle() {
        return chapter_title;
    }

    public void setChapterTitle(String title) {
        this.chapter_title = title;
    }

    /**
     * 获得阅读次数
     */
    public long getReadCount() {
        // readCount stays text such as "1200" from JSON; 0L is passed to ParseUtils.parseLongOr as
        // the fallback value.
        return ParseUtils.parseLongOr(readCount, 0L);
    }

    /**
     * 获得月票数量
     */
    public int getTicketNum() {
        return ParseUtils.parseIntOr(ticketNum, 0);
    }

    /**
     * 获取收藏数量
     */
    public int getCollectionNum() {
        return ParseUtils.parseIntOr(collectionNum, 0);
    }

    /**
     * 获取标签
     */
    public String getLabel() {
        // Returns theme_id, the same value as getThemeId.
        return theme_id;
    }

    public int getType() {
        return ParseUtils.parseIntOr(type, 0);
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getStatus() {
        // Unlike getType, which passes 0, the fallback passed here is 1.
        return ParseUtils.parseIntOr(status, 1);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 判定漫画是不是完结状态
     */
    public boolean isFinish() {
        // Compares with the string "2", matching TYPE_FINISH_END; "1" and null both report not
        // finished.
        return "2".equals(finish);
    }

    /**
     * 判断是否可以显示页面id
     */
    public boolean canShowPage() {
        // TextUtils.equals is null-safe, so a bean with no type returns false; only types "2" and
        // "3" return true.
        return TextUtils.equals(type, "2") || TextUtils.equals(type, "3");
    }


    public void setLastReadChapter(String chapterName) {
        lastReadChapterNum = chapterName;
    }

    /**
     * 返回记录中的最后一话
     */
    public String getLastReadChapter() {
        return lastReadChapterNum;
    }

    public void setLastReadChapterId(String chapterId) {
        lastReadChapterId = chapterId;
    }

    /**
     * 返回记录中最后一话的id
     */
    public String getLastReadChapterId() {
        return lastReadChapterId;
    }

    public void setLastPageId(String pageId) {
        lastPageId = pageId;
    }

    /**
     * 返回记录中的最后一页
     */
    public String getLastPageId() {
        return "0".equals(lastPageId) ? "0" : lastPageId;
    }

    /**
     * 获取阅读过的最后时间
     */
    public long getReadTime() {
        return read_time;
    }

    /**
     * 设置阅读的最后时间
     */
    public void setReadTime(long readTime) {
        this.read_time = readTime;
    }

    public long getChangeTime() {
        return ParseUtils.parseLongOr(changeTime, 0L);
    }

    public boolean hasUpdate() {
        // Only "1" counts; resetHasUpdate writes "0", so the flag stays off until the bean is
        // parsed again.
        return TextUtils.equals(is_update, "1");
    }

    public void resetHasUpdate() {
        is_update = "0";
    }

    public boolean isVip() {
        // Empty or null gives false; otherwise only "1" gives true.
        return TextUtils.isEmpty(is_vip) ? false : "1".equals(is_vip);
    }

    public int getCopyright() {
        return copyright;
    }

    public void setCopyright(int copyright) {
        this.copyright = copyright;
    }

    public String getThemeId() {
        return theme_id;
    }
}
