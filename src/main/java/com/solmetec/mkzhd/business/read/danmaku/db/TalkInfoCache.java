/*
 * Plain holder for one cached comment row. TalkInfoCacheDao builds it with the all-fields
 * constructor when reading and reads it through the getters when binding. TalkInfoCacheWriter
 * fills a blank instance through the setters before inserting it.
 */
package com.solmetec.mkzhd.business.read.danmaku.db;

/**
 * 评论缓存
 */
public class TalkInfoCache {

    /**
     * Row key. It is null until the row is inserted; the DAO's updateKeyAfterInsert then sets it
     * to the SQLite row id, and hasKey treats null as "not yet stored".
     */
    private Long id;
    /**
     * 用户id
     */
    private String uid;
    /**
     * 漫画ID
     */
    private String comicId;
    /**
     * 页面ID
     */
    private String pageId;
    /**
     * 内容
     */
    private String content;
    /**
     * 用户是否是VIP用户
     */
    private String isVip;
    /**
     * 用户头像url
     */
    private String avatar;
    /**
     * 创建时间（毫秒）
     */
    private long createTime;


    /**
     * Argument order matches the cursor offsets 0 to 7 that TalkInfoCacheDao.readEntity reads, so
     * reordering parameters means changing that call too.
     */
    public TalkInfoCache(Long id, String uid, String comicId, String pageId, String content, String isVip, String avatar, long createTime) {
        this.id = id;
        this.uid = uid;
        this.comicId = comicId;
        this.pageId = pageId;
        this.content = content;
        this.isVip = isVip;
        this.avatar = avatar;
        this.createTime = createTime;
    }

    /**
     * Used by TalkInfoCacheWriter, which sets fields one by one. id stays null so the insert gets
     * a new key, and createTime is 0 until it is set.
     */
    public TalkInfoCache() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIsVip() {
        return isVip;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * A primitive long, so it can never be null; this matches the NOT NULL CREATE_TIME column.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
