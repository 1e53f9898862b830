/*
 * A plain holder of one queued stat row: the row id plus the comic id and name, set through either
 * constructor or the setters, with no checks on any value.
 */
package com.solmetec.mkzhd.data;

/**
 * 统计记录: a comic id/name pair queued in CNZZ_DATA until it is sent as a stat.
 */
public class CnzzData {

    /**
     * Null until the row is inserted; the DAO then fills it with the generated row id.
     */
    private Long id;
    /**
     * 漫画ID
     */
    private String comicId;
    /**
     * 漫画名称
     */
    private String comicName;

    public CnzzData(Long id, String comicId, String comicName) {
        this.id = id;
        this.comicId = comicId;
        this.comicName = comicName;
    }

    /**
     * Leaves every field null, for code that fills the row through the setters.
     */
    public CnzzData() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getComicId() {
        return comicId;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public String getComicName() {
        return comicName;
    }

    public void setComicName(String comicName) {
        this.comicName = comicName;
    }
}
