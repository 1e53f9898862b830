/*
 * Keeps a locally stored copy of one comic chapter's details together with its offline-cache
 * bookkeeping: total and cached page counts, cache status, chosen image quality and disk size.
 * create builds a record from a ChapterInfo. fill copies the display fields and is reused by
 * update, so a later refresh changes only those fields. toChapterInfo turns the record back into a
 * ChapterInfo marked as downloaded. Boolean facts are held as "1"/"0" strings and read back by
 * comparing to "1", and records count as equal when their user, comic and chapter ids match.
 */
package com.solmetec.mkzhd.business.cache.data;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.solmetec.mkzhd.bean.ChapterInfo;

import java.io.Serializable;

/**
 * @Description 漫画分集info
 */
@Keep
public class ChapterCacheInfo implements Serializable{

    /**
     * 本地集信息状态：未更新
     */
    public static final int LOCAL_STATUS_NONE = 0;

    /**
     * 本地集信息状态：已更新
     */
    public static final int LOCAL_STATUS_CHECKED = 1;
    /**
     * 当前漫画缓存状态：待缓存
     */
    public static final int CACHE_STATUS_WAITING = 10;
    /**
     * 当前漫画缓存状态：正在缓存
     */
    public static final int CACHE_STATUS_CACHING = 20;
    /**
     * 当前漫画缓存状态：暂停下载
     */
    public static final int CACHE_STATUS_PAUSE = 30;
    /**
     * 当前漫画缓存状态：缓存失败
     */
    public static final int CACHE_STATUS_FAILURE = 40;
    /**
     * 当前漫画缓存状态：已缓存
     */
    public static final int CACHE_STATUS_COMPLETE = 50;

    /**
     * Pins the Java serialization stream version; changing it makes previously serialized
     * instances fail to deserialize.
     */
    static final long serialVersionUID = 536871008;

    /**
     * Nullable key; neither create nor the no-argument constructor sets it, only the full
     * constructor and setId do.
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
    @SerializedName(value = "chapter_id")
    private String chapterId;
    /**
     * 集序号
     */
    private int number;
    /**
     * 排例序号
     */
    private int sort;
    /**
     * 集标题别名
     */
    @SerializedName(value = "title_alias")
    private String titleAlias;
    /**
     * 集标题
     */
    private String title;
    /**
     * 封面图
     */
    private String cover;
    /**
     * 该集是否Vip:1-是
     */
    @SerializedName(value = "is_vip")
    private String isVip;
    /**
     * 价格
     */
    private int price;
    /**
     * 阅读量
     */
    @SerializedName(value = "read_count")
    private int readCount;
    /**
     * 该集开始时间
     */
    @SerializedName(value = "start_time")
    private long startTime;

    /**
     * 该集购买情况：1-有权限阅读
     */
    @SerializedName(value = "buy_status")
    private String buyStatus;
    /**
     * 是否是分集：1-分集
     */
    @SerializedName(value = "is_theater")
    private String isTheater;

    /**
     * 当前集图片总页数
     */
    private int pageSize;

    /**
     * 已缓存页数
     */
    private int cachedPage;

    /**
     * 当前漫画缓存状态
     */
    private int status;

    /**
     * 该集是否阅读过
     */
    private String isRead;

    /**
     * 变化时间
     */
    private long changeTime;
    /**
     * 图片质量
     */
    private String imageQuality;
    /**
     * 当前图片质量下该集占用的磁盘大小
     */
    private long diskConsume;
    /**
     * 该集Size, 保存800 1000 1200下的size
     */
    private long width_800;
    private long width_1000;
    private long width_1200;

    /**
     * Builds a new record for user uid, where an empty or null uid becomes "visitor" so guest
     * caches share one key. cachedPage and status are left at 0 and id at null. getWidthArray must
     * return at least three entries, read in order as the sizes at widths 800, 1000 and 1200.
     */
    public static ChapterCacheInfo create(String uid, String comicId, ChapterInfo chapterInfo, String imageQuality) {
        ChapterCacheInfo chapterCacheInfo = new ChapterCacheInfo();
        chapterCacheInfo.uid = TextUtils.isEmpty(uid) ? "visitor" : uid;
        chapterCacheInfo.comicId = comicId;
        chapterCacheInfo.chapterId = chapterInfo.getChapterId();
        chapterCacheInfo.fill(chapterInfo);
        chapterCacheInfo.pageSize = chapterInfo.getPageSize();
        // setImageQuality records the quality only when it is one of the three known strings; the
        // disk size it picks from the width fields is replaced on the next line by the size
        // ChapterInfo reports for that quality, which runs whatever the quality string was.
        chapterCacheInfo.setImageQuality(imageQuality);
        chapterCacheInfo.setDiskConsume(chapterInfo.getDiskConsume(imageQuality));
        // Entries 0, 1 and 2 go to width_800, width_1000 and width_1200; they are filled after
        // setImageQuality has run, so only later setImageQuality calls read them.
        long[] widthArray = chapterInfo.getWidthArray();
        chapterCacheInfo.width_800 = widthArray[0];
        chapterCacheInfo.width_1000 = widthArray[1];
        chapterCacheInfo.width_1200 = widthArray[2];

        return chapterCacheInfo;
    }

    /**
     * Refreshes just the fields fill copies; uid, comic and chapter ids, pageSize, cachedPage,
     * status, image quality, disk size and widths keep their cached values.
     */
    public void update(ChapterInfo chapterInfo) {
        fill(chapterInfo);
    }

    /**
     * Copies the display fields, turning each boolean from ChapterInfo into "1" or "0"; the
     * source's show number is stored as titleAlias.
     */
    private void fill(ChapterInfo chapterInfo) {
        this.number = chapterInfo.getNumber();
        this.sort = chapterInfo.getSort();
        this.titleAlias = chapterInfo.getShowNumber();
        this.title = chapterInfo.getTitle();
        this.cover = chapterInfo.getCover();
        this.isVip = chapterInfo.isVip() ? "1" : "0";
        this.price = chapterInfo.getPrice();
        this.readCount = chapterInfo.getReadCount();
        this.startTime = chapterInfo.getStartTime();
        this.buyStatus = chapterInfo.hasBought() ? "1" : "0";
        this.isTheater = chapterInfo.isSpecialChapter() ? "1" : "0";
        this.changeTime = chapterInfo.getChangeTime();
        this.isTheater = chapterInfo.isSpecialChapter() ? "1" : "0";
        this.isRead = chapterInfo.isRead() ? "1" : "0";
    }
    public ChapterCacheInfo() {}

    /**
     * Stores every field as given, without the "visitor" default that create applies; the three
     * width sizes are not parameters and stay 0 until setChapterSizeInfo sets them.
     */
    public ChapterCacheInfo(Long id, String uid, String comicId, String chapterId, int number, int sort, String titleAlias, String title, String cover, String isVip, int price, int readCount, long startTime, String buyStatus, String isTheater, int pageSize, int cachedPage, int status, String isRead, long changeTime, String imageQuality, long diskConsume) {
        this.id = id;
        this.uid = uid;
        this.comicId = comicId;
        this.chapterId = chapterId;
        this.number = number;
        this.sort = sort;
        this.titleAlias = titleAlias;
        this.title = title;
        this.cover = cover;
        this.isVip = isVip;
        this.price = price;
        this.readCount = readCount;
        this.startTime = startTime;
        this.buyStatus = buyStatus;
        this.isTheater = isTheater;
        this.pageSize = pageSize;
        this.cachedPage = cachedPage;
        this.status = status;
        this.isRead = isRead;
        this.changeTime = changeTime;
        this.imageQuality = imageQuality;
        this.diskConsume = diskConsume;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Only the exact string "1" means read; null, "0" or any other value reads as false.
     */
    public boolean isRead() {
        return "1".equals(isRead);
    }

    public void setRead(String read) {
        isRead = read;
    }

    /**
     * Writes the same "1"/"0" encoding that fill uses.
     */
    public void setRead(boolean isRead) {
        if (isRead) {
            setRead("1");
        } else {
            setRead("0");
        }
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

    public int getNumber() {
        return number;
    }

    public int getSort() {
        return sort;
    }

    /**
     * Returns titleAlias, the same value getTitleAlias returns; fill stores ChapterInfo's show
     * number there.
     */
    public String getShowNumber() {
        return titleAlias;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public boolean isVip() {
        return "1".equals(isVip);
    }

    public int getPrice() {
        return price;
    }

    public int getReadCount() {
        return readCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean hasBought() {
        return "1".equals(buyStatus);
    }

    /**
     * 设置已购买
     */
    public void setHasBought() {
        // Only ever sets "1"; setBuyStatus is the way to store any other value.
        buyStatus = "1";
    }

    public boolean isSpecialChapter() {
        return "1".equals(isTheater);
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getCachedPage() {
        return cachedPage;
    }

    public void setCachedPage(int cachedPage) {
        this.cachedPage = cachedPage;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getTitleAlias() {
        return titleAlias;
    }

    public void setTitleAlias(String titleAlias) {
        this.titleAlias = titleAlias;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getIsVip() {
        return isVip;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getBuyStatus() {
        return buyStatus;
    }

    public void setBuyStatus(String buyStatus) {
        this.buyStatus = buyStatus;
    }

    public String getIsTheater() {
        return isTheater;
    }

    public void setIsTheater(String isTheater) {
        this.isTheater = isTheater;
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

        ChapterCacheInfo that = (ChapterCacheInfo) o;

        // Identity is the user, comic and chapter ids only; id, status, progress and quality are
        // ignored, so a stored record matches one newly built by create for the same chapter.
        // These three fields must be non-null on this object, since equals is called on each of
        // them directly.
        if (!uid.equals(that.uid)) return false;
        if (!comicId.equals(that.comicId)) return false;
        return chapterId.equals(that.chapterId);
    }

    @Override
    public int hashCode() {
        // Combines the same three ids with multiplier 31, matching equals so equal records always
        // produce equal hash codes.
        int result = uid.hashCode();
        result = 31 * result + comicId.hashCode();
        result = 31 * result + chapterId.hashCode();
        return result;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Rebuilds a ChapterInfo from the cached fields and flags it as downloaded; changeTime,
     * cachedPage, status, image quality and disk size are not carried over.
     */
    public ChapterInfo toChapterInfo() {
        ChapterInfo chapterInfo = new ChapterInfo();
        chapterInfo.setChapterId(chapterId);
        chapterInfo.setNumber(number);
        chapterInfo.setSort(sort);
        chapterInfo.setTitleAlias(titleAlias);
        chapterInfo.setTitle(title);
        chapterInfo.setCover(cover);
        chapterInfo.setIsVip(isVip);
        chapterInfo.setPrice(price);
        chapterInfo.setReadCount(readCount);
        chapterInfo.setStartTime(startTime);
        chapterInfo.setBuyStatus(buyStatus);
        chapterInfo.setIsTheater(isTheater);
        chapterInfo.setDownload(true);
        chapterInfo.setPageSize(pageSize);
        // isRead() converts the stored string, so anything but "1" becomes unread.
        chapterInfo.setRead(isRead());
        return chapterInfo;
    }

    public String getImageQuality() {
        return imageQuality;
    }

    /**
     * Applies only the three known quality strings, each also setting diskConsume from the
     * matching width field; for "!page-1000-x", diskConsume becomes width_1000. An empty, null or
     * unknown value leaves both fields unchanged.
     */
    public void setImageQuality(String imageQuality) {
        if (!TextUtils.isEmpty(imageQuality)) {
            switch (imageQuality) {
                case "!page-800-x":
                    this.diskConsume = width_800;
                    this.imageQuality = imageQuality;
                    break;
                case "!page-1000-x":
                    this.diskConsume = width_1000;
                    this.imageQuality = imageQuality;
                    break;
                case "!page-1200-x":
                    this.diskConsume = width_1200;
                    this.imageQuality = imageQuality;
                    break;
            }
        }
    }

    /**
     * Stores size under the width matching imageQuality, and any other string falls back to
     * width_800. imageQuality must be non-null, because switching on a null String throws
     * NullPointerException; size is unboxed on assignment, so a null size throws as well.
     */
    public void setChapterSizeInfo(String imageQuality,Long size) {
        switch (imageQuality) {
            case "!page-800-x":
                this.width_800 = size;
                break;
            case "!page-1000-x":
                this.width_1000 = size;
                break;
            case "!page-1200-x":
                this.width_1200 = size;
                break;
            default:
                this.width_800 = size;
                break;
        }
    }

    public long getDiskConsume() {
        return diskConsume;
    }

    public void setDiskConsume(long diskConsume) {
        this.diskConsume = diskConsume;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }
}
