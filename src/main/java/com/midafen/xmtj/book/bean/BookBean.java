/*
 * Holds one book (topic) record parsed from server JSON, for example by Gson in BookDetailResult.
 * Field names match the JSON keys because Gson maps by field name. It implements Serializable, so
 * the whole record can be written with Java serialization.
 */
package com.midafen.xmtj.book.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class BookBean implements Serializable{

    /**
     * 专题id
     */
    private String book_id;
    /**
     * 专题title
     */
    private String title;
    /**
     * 原因
     */
    private String reason;
    /**
     * 编辑推荐
     */
    private String feature;
    /**
     * 封面
     */
    private String cover;
    /**
     * 作者话题
     */
    private String author_title;

    /**
     * 作者id
     */
    private String author_id;

    /**
     * 状态
     */
    private int status;

    /**
     * 文案描述
     */
    private String intro;

    /**
     * 更新时间
     */
    private String update_time;

    public String getAuthor_id() {
        return author_id;
    }
    /**
     * 风格
     */
    private String style;

    /**
     * 漫画总数
     */
    private int comic_count;

    /**
     * 收藏数
     */
    private int collection_count;
    /**
     * 评论数
     */
    private int comment_count;

    public String getAuthor_title() {
        return author_title;
    }

    public int getComic_count() {
        return comic_count;
    }

    public String getBook_id() {
        return book_id;
    }

    public String getTitle() {
        return title;
    }

    public String getFeature() {
        return feature;
    }

    public String getCover() {
        return cover;
    }

    public int getStatus() {
        return status;
    }

    public String getIntro() {
        return intro;
    }

    public String getStyle() {
        return style;
    }

    public int getCollection_count() {
        return collection_count;
    }

    /**
     * collection_count and status are the only fields with setters, so they are the only values
     * callers can change after parsing.
     */
    public void setCollection_count(int collection_count) {
        this.collection_count = collection_count;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getComment_count() {
        return comment_count;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getReason() {
        return reason;
    }
}
