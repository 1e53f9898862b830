/*
 * Declares four constants, indices 0 to 3, with Id as the key mapped to _id.
 */
package com.solmetec.library.dao;

import org.greenrobot.greendao.f;

public class ReadRecordForRedDotShowDao$Properties {
    public static final f Id = new f(0, Long.class, "id", true, "_id");
    public static final f ComicID = new f(1, String.class, "comicID", false, "COMIC_ID");
    /**
     * ChapterID passes the property name ChapterID with a capital C, yet maps to column
     * CHAPTER_ID.
     */
    public static final f ChapterID = new f(2, String.class, "ChapterID", false, "CHAPTER_ID");
    public static final f StartTime = new f(3, Long.TYPE, "startTime", false, "START_TIME");
}
