/*
 * Declares five constants, indices 0 to 4, for cached comment records: a boxed Long key mapped to
 * _id, Uid, ComicId, a primitive long CreateTime and a String Content.
 */
package com.solmetec.library.dao;

import org.greenrobot.greendao.f;

public class CommentCacheBeanDao$Properties {
    public static final f Id = new f(0, Long.class, "id", true, "_id");
    public static final f Uid = new f(1, String.class, "uid", false, "UID");
    public static final f ComicId = new f(2, String.class, "comicId", false, "COMIC_ID");
    public static final f CreateTime = new f(3, Long.TYPE, "createTime", false, "CREATE_TIME");
    public static final f Content = new f(4, String.class, "content", false, "CONTENT");
}
