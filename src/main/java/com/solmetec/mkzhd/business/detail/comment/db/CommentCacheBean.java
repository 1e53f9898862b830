/*
 * Holds one cached comment row: the user id, the comic id, the creation time in milliseconds and
 * the comment as JSON text. It has plain fields with getters and setters, and its two constructors
 * build a row either field by field or in one call.
 */
package com.solmetec.mkzhd.business.detail.comment.db;

/**
 * 评论缓存: one cached comment (or reply) of a user on a comic, stored as JSON in content.
 */
public class CommentCacheBean {

    /**
     * Null until the row is inserted; the DAO then fills it with the generated row id.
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
     * 创建时间（毫秒）
     */
    private long createTime;
    /**
     * 评论内容(CommentBean的json)
     */
    private String content;

    /**
     * Pass null as id for a row that is not stored yet; createTime is in milliseconds.
     */
    public CommentCacheBean(Long id, String uid, String comicId, long createTime, String content) {
        this.id = id;
        this.uid = uid;
        this.comicId = comicId;
        this.createTime = createTime;
        this.content = content;
    }

    /**
     * Leaves every field at its default: id and the strings null, createTime 0.
     */
    public CommentCacheBean() {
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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
