/*
 * Declares eight constants, indices 0 to 7, for per-page cache records. Their Uid, ComicId and
 * ChapterId names and column names are the same as in the chapter cache info constants.
 */
package com.solmetec.library.dao;

import org.greenrobot.greendao.f;

public class ChapterCachePageDao$Properties {
    public static final f Id = new f(0, Long.class, "id", true, "_id");
    public static final f Uid = new f(1, String.class, "uid", false, "UID");
    public static final f ComicId = new f(2, String.class, "comicId", false, "COMIC_ID");
    public static final f ChapterId = new f(3, String.class, "chapterId", false, "CHAPTER_ID");
    public static final f PageId = new f(4, String.class, "pageId", false, "PAGE_ID");
    public static final f Image = new f(5, String.class, "image", false, "IMAGE");
    public static final f ImageQuality = new f(6, String.class, "imageQuality", false, "IMAGE_QUALITY");
    /**
     * Status is the only primitive-typed field here; every other non-key field is a String.
     */
    public static final f Status = new f(7, Integer.TYPE, "status", false, "STATUS");
}
