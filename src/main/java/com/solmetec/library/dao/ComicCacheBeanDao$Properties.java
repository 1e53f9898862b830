/*
 * Declares eighteen constants, indices 0 to 17, for comic-level cache records. As with the chapter
 * constants, only Id passes true and maps to _id. Each camel-case name maps to its upper-case,
 * underscore-separated column, for example lastReadChapterTitle to LAST_READ_CHAPTER_TITLE.
 */
package com.solmetec.library.dao;

import org.greenrobot.greendao.f;

public class ComicCacheBeanDao$Properties {
    public static final f Id = new f(0, Long.class, "id", true, "_id");
    public static final f Uid = new f(1, String.class, "uid", false, "UID");
    public static final f ComicId = new f(2, String.class, "comicId", false, "COMIC_ID");
    public static final f ComicName = new f(3, String.class, "comicName", false, "COMIC_NAME");
    public static final f Cover = new f(4, String.class, "cover", false, "COVER");
    /**
     * ChapterNum is typed String, while TotalChapter and CachedChapter further down use the
     * primitive Integer.TYPE.
     */
    public static final f ChapterNum = new f(5, String.class, "chapterNum", false, "CHAPTER_NUM");
    public static final f LastReadChapterTitle = new f(6, String.class, "lastReadChapterTitle", false, "LAST_READ_CHAPTER_TITLE");
    public static final f ChapterTitle = new f(7, String.class, "chapterTitle", false, "CHAPTER_TITLE");
    public static final f LastReadChapterId = new f(8, String.class, "lastReadChapterId", false, "LAST_READ_CHAPTER_ID");
    /**
     * ReadTime, CacheTime and ChangeTime are typed with the primitive Long.TYPE rather than the
     * boxed Long used by Id.
     */
    public static final f ReadTime = new f(9, Long.TYPE, "readTime", false, "READ_TIME");
    public static final f Type = new f(10, Integer.TYPE, "type", false, "TYPE");
    public static final f Status = new f(11, Integer.TYPE, "status", false, "STATUS");
    /**
     * Finish is typed String, not boolean or integer.
     */
    public static final f Finish = new f(12, String.class, "finish", false, "FINISH");
    public static final f CacheTime = new f(13, Long.TYPE, "cacheTime", false, "CACHE_TIME");
    public static final f CacheStatus = new f(14, Integer.TYPE, "cacheStatus", false, "CACHE_STATUS");
    public static final f TotalChapter = new f(15, Integer.TYPE, "totalChapter", false, "TOTAL_CHAPTER");
    public static final f CachedChapter = new f(16, Integer.TYPE, "cachedChapter", false, "CACHED_CHAPTER");
    public static final f ChangeTime = new f(17, Long.TYPE, "changeTime", false, "CHANGE_TIME");
}
