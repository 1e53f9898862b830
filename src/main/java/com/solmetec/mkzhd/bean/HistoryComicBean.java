/*
 * Reading-history record built from constructor arguments, with numbers stored as strings; it has
 * no accessors in this class.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

@Keep
public class HistoryComicBean {

    private String latest_chapter_title;
    private String latest_chapter_id;
    private String is_update;
    private String author_title;
   private String comic_title;
   private String read_time;
   private String chapter_id;
   private String comic_cover;
   private String comic_id;
   private String chapter_title;
   private String status;
    private String page_id;
    private String feature;

    public HistoryComicBean(String comic_id,String chapter_id,String page_id,long read_time) {
       // Delegates to the five-argument constructor with status 1.
       this(comic_id,chapter_id,page_id,read_time, 1);
    }

    public HistoryComicBean( String comic_id,String chapter_id,String page_id,long read_time,int status) {
       this.comic_id = comic_id;
       this.chapter_id = chapter_id;
       // String.valueOf on a String argument returns it unchanged, or the text "null" when it is
       // null.
       this.page_id = String.valueOf(page_id);
       // read_time and status are stored as decimal strings, e.g. 42 becomes "42".
       this.read_time = String.valueOf(read_time);
        this.status = String.valueOf(status);
    }

    /**
     * Leaves read_time and status null, unlike the other two constructors.
     */
    public HistoryComicBean( String comic_id,String chapter_id,String page_id) {
        this.comic_id = comic_id;
        this.chapter_id = chapter_id;
        this.page_id = String.valueOf(page_id);
    }
}
