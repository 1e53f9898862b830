/*
 * Holds one comic entry whose fields keep snake_case names behind camelCase getters and setters.
 * All fields except score and read_count pass strings through unchanged. Those two are stored as
 * text but read and written as numbers, so anything that fills the object by field name sees the
 * snake_case names.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.umeng.umzid.cache.ParseUtils;

@Keep
public class AuthorComic {
    private String comic_id;
    private String title;
    private String cover;
    private String theme_id;
    private String score;
    private String chapter_num;
    private String frequency;
    private String feature;
    private String read_count;

    public String getComicId() {
        return comic_id;
    }

    public void setComicId(String comicId) {
        this.comic_id = comicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getThemeId() {
        return theme_id;
    }

    public void setThemeId(String themeId) {
        this.theme_id = themeId;
    }

    /**
     * Parses the stored string with a 0 default supplied to ParseUtils.a; setScore writes back through
     * String.valueOf, so a round trip can change the text form.
     */
    public float getScore() {
        return ParseUtils.parseFloatOr(score, 0.0F);
    }

    public void setScore(float score) {
        this.score = String.valueOf(score);
    }

    public String getChapterNum() {
        return chapter_num;
    }

    public void setChapterNum(String chapterNum) {
        this.chapter_num = chapterNum;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    /**
     * The count stays a String field, so this getter hands the stored text and a default of 0 to
     * ParseUtils, and setReadCount writes String.valueOf; for example 1500 is stored as "1500".
     */
    public int getReadCount() {
        return ParseUtils.parseIntOr(read_count, 0);
    }

    public void setReadCount(int readCount) {
        this.read_count = String.valueOf(readCount);
    }
}
