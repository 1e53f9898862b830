/*
 * Entity for one row of the read-record table behind ReadRecordForRedDotShowDao: a comic id, a
 * chapter id and a read time, with a Long key.
 */
package com.solmetec.mkzhd.business.cache.data;

/**
 * 红点逻辑显示
 *
 */
public class ReadRecord {
    /**
     * Null until the row is stored; deleting a record needs the key set.
     */
    private Long id;
    private String comicId;
    private String chapterId;
    /**
     * Held in seconds; ReadRecordUtils multiplies it by 1000 before comparing it with the current
     * time in milliseconds.
     */
    private long readTime;

    public ReadRecord(Long id, String comicId, String chapterId, long readTime) {
        this.id = id;
        this.comicId = comicId;
        this.chapterId = chapterId;
        this.readTime = readTime;
    }

    public ReadRecord() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getComicId() {
        return this.comicId;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public String getChapterId() {
        return this.chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public long getReadTime() {
        return this.readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }


}
