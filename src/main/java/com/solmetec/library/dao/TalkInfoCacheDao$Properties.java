/*
 * Declares eight constants, indices 0 to 7, for cached talk entries, keyed by Id on _id.
 * CreateTime is the only primitive-typed field.
 */
package com.solmetec.library.dao;

import org.greenrobot.greendao.f;

public class TalkInfoCacheDao$Properties {
    public static final f Id = new f(0, Long.class, "id", true, "_id");
    public static final f Uid = new f(1, String.class, "uid", false, "UID");
    public static final f ComicId = new f(2, String.class, "comicId", false, "COMIC_ID");
    public static final f PageId = new f(3, String.class, "pageId", false, "PAGE_ID");
    public static final f Content = new f(4, String.class, "content", false, "CONTENT");
    /**
     * Is_vip passes the name is_vip with its underscore kept, maps to column IS_VIP, and is typed
     * String.
     */
    public static final f Is_vip = new f(5, String.class, "is_vip", false, "IS_VIP");
    public static final f Avatar = new f(6, String.class, "avatar", false, "AVATAR");
    public static final f CreateTime = new f(7, Long.TYPE, "createTime", false, "CREATE_TIME");
}
