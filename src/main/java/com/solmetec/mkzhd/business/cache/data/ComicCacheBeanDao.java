/*
 * Maps ComicCacheBean to the COMIC_CACHE_BEAN SQLite table for greenDAO's AbstractDao, keyed by
 * the Long id in the _id column. Properties, the CREATE TABLE column list, the statement bind
 * indexes and the cursor offsets in readEntity all follow one order, 0 to 17. Adding or moving a
 * column therefore means changing all four together, plus the entity's full constructor. The table
 * must exist through createTable before rows are read or written. After an insert,
 * updateKeyAfterInsert writes the row id back into the entity so later updates and deletes find
 * the row by key.
 */
package com.solmetec.mkzhd.business.cache.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ComicCacheBeanDao extends AbstractDao<ComicCacheBean, Long> {

    public static final String TABLENAME = "COMIC_CACHE_BEAN";

    /**
     * Each entry gives ordinal, Java type, field name, primary-key flag and column name. The
     * ordinal equals the cursor offset in readEntity and is one less than the bind index: for
     * example, CacheStatus has ordinal 14, bind index 15 and column CACHE_STATUS.
     */
    public static class Properties{
        public final static Property Id = new Property(0,Long.class,"id",true,"_id");
        public final static Property Uid = new Property(1,String.class,"uid",false,"UID");
        public final static Property ComicId = new Property(2,String.class,"comicId",false,"COMIC_ID");
        public final static Property ComicName = new Property(3,String.class,"comicName",false,"COMIC_NAME");
        public final static Property Cover = new Property(4,String.class,"cover",false,"COVER");
        public final static Property ChapterNum = new Property(5,String.class,"chapterNum",false,"CHAPTER_NUM");
        public final static Property LastReadChapterTitle = new Property(6,String.class,"lastReadChapterTitle",false,"LAST_READ_CHAPTER_TITLE");
        public final static Property ChapterTitle = new Property(7,String.class,"chapterTitle",false,"CHAPTER_TITLE");
        public final static Property LastReadChapterId = new Property(8,String.class,"lastReadChapterId",false,"LAST_READ_CHAPTER_ID");
        public final static Property ReadTime = new Property(9,long.class,"readTime",false,"READ_TIME");
        public final static Property Type = new Property(10,int.class,"type",false,"TYPE");
        public final static Property Status = new Property(11,int.class,"status",false,"STATUS");
        public final static Property Finish = new Property(12,String.class,"finish",false,"FINISH");
        public final static Property CacheTime = new Property(13,long.class,"cacheTime",false,"CACHE_TIME");
        public final static Property CacheStatus = new Property(14,int.class,"cacheStatus",false,"CACHE_STATUS");
        public final static Property TotalChapter = new Property(15,int.class,"totalChapter",false,"TOTAL_CHAPTER");
        public final static Property CachedChapter = new Property(16,int.class,"cachedChapter",false,"CACHED_CHAPTER");
        public final static Property ChangeTime = new Property(17,long.class,"changeTime",false,"CHANGE_TIME");
    }

    /**
     * config carries the table metadata and daoSession is the owning session; both go straight to
     * AbstractDao.
     */
    public ComicCacheBeanDao(DaoConfig config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db,boolean ifNotExists){
        // With ifNotExists true, the same prefix guards the table and both indexes, so running
        // createTable on a database that already has them does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields get NOT NULL columns, matching readEntity, which reads them without an
        // isNull check; String fields may be NULL. Because _id is INTEGER PRIMARY KEY
        // AUTOINCREMENT, inserting it as NULL gets a new row id that is never reused.
        db.execSQL("CREATE TABLE "+constraint+"\""+TABLENAME+"\" (" +
                    "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + //0
                    "\"UID\" TEXT," //1
                    +"\"COMIC_ID\" TEXT," //2
                    +"\"COMIC_NAME\" TEXT," //3
                    +"\"COVER\" TEXT," //4
                    +"\"CHAPTER_NUM\" TEXT," //5
                    +"\"LAST_READ_CHAPTER_TITLE\" TEXT," //6
                    +"\"CHAPTER_TITLE\" TEXT," //7
                    +"\"LAST_READ_CHAPTER_ID\" TEXT," //8
                    +"\"READ_TIME\" INTEGER NOT NULL ," //9
                    +"\"TYPE\" INTEGER NOT NULL ," //10
                    +"\"STATUS\" INTEGER NOT NULL ," //11
                    +"\"FINISH\" TEXT," //12
                    +"\"CACHE_TIME\" INTEGER NOT NULL ," //13
                    +"\"CACHE_STATUS\" INTEGER NOT NULL ," //14
                    +"\"TOTAL_CHAPTER\" INTEGER NOT NULL ," //15
                    +"\"CACHED_CHAPTER\" INTEGER NOT NULL ," //16
                    +"\"CHANGE_TIME\" INTEGER NOT NULL );"); //17
        // Indexes on UID and COMIC_ID support lookups by user and by comic, the two fields that
        // equals uses for identity.
        db.execSQL("CREATE INDEX "+constraint+"IDX_COMIC_CACHE_BEAN_UID ON \"COMIC_CACHE_BEAN\" (\"UID\" ASC);");
        db.execSQL("CREATE INDEX "+constraint+"IDX_COMIC_CACHE_BEAN_COMIC_ID ON \"COMIC_CACHE_BEAN\" (\"COMIC_ID\" ASC);");
    }

    /**
     * SQLite drops the two indexes together with the table.
     */
    public static void dropTable(Database db,boolean ifExists){
        db.execSQL("DROP TABLE "+(ifExists?"IF EXISTS ":"")+"\""+TABLENAME+"\"");
    }

    /**
     * Binds one entity into an 18-parameter insert or update statement, with each bind index being
     * the property ordinal plus one. clearBindings comes first so a reused statement keeps no
     * values from the previous entity. A null String field or a null id is then left unbound and
     * written as NULL, and a NULL _id lets SQLite assign the key.
     */
    protected final void bindValues(DatabaseStatement stmt, ComicCacheBean entity){
        stmt.clearBindings();
        Long id = entity.getId();
        if (id!=null){stmt.bindLong(1,id);}

        String uid = entity.getUid();
        if (uid!=null){stmt.bindString(2,uid);}

        String comicId = entity.getComicId();
        if (comicId!=null){stmt.bindString(3,comicId);}

        String comicName = entity.getComicName();
        if (comicName!=null){stmt.bindString(4,comicName);}

        String cover = entity.getCover();
        if (cover!=null){stmt.bindString(5,cover);}

        String chapterNum = entity.getChapterNum();
        if (chapterNum!=null){stmt.bindString(6,chapterNum);}

        String lastReadChapterTitle = entity.getLastReadChapterTitle();
        if (lastReadChapterTitle!=null){stmt.bindString(7,lastReadChapterTitle);}

        String chapterTitle = entity.getChapterTitle();
        if (chapterTitle!=null){stmt.bindString(8,chapterTitle);}

        String lastReadChapterId = entity.getLastReadChapterId();
        if (lastReadChapterId!=null){stmt.bindString(9,lastReadChapterId);}

        // Primitive fields are always bound, so a zero is stored as 0 rather than NULL, which
        // satisfies the NOT NULL columns.
        stmt.bindLong(10,entity.getReadTime());

        stmt.bindLong(11,(long)entity.getType());

        stmt.bindLong(12,(long)entity.getStatus());

        String finish = entity.getFinish();
        if (finish!=null){stmt.bindString(13,finish);}

        stmt.bindLong(14,entity.getCacheTime());

        stmt.bindLong(15,(long)entity.getCacheStatus());

        stmt.bindLong(16,(long)entity.getTotalChapter());

        stmt.bindLong(17,(long) entity.getCachedChapter());

        stmt.bindLong(18,entity.getChangeTime());
    }

    /**
     * Same binding for a raw Android SQLiteStatement; the two overloads must stay identical in
     * index order and null handling.
     */
    protected final void bindValues(SQLiteStatement statement, ComicCacheBean entity) {
        statement.clearBindings();
        Long id = entity.getId();
        if (id!=null){statement.bindLong(1,id);}

        String uid = entity.getUid();
        if (uid!=null){statement.bindString(2,uid);}

        String comicId = entity.getComicId();
        if (comicId!=null){statement.bindString(3,comicId);}

        String comicName = entity.getComicName();
        if (comicName!=null){statement.bindString(4,comicName);}

        String cover = entity.getCover();
        if (cover!=null){statement.bindString(5,cover);}

        String chapterNum = entity.getChapterNum();
        if (chapterNum!=null){statement.bindString(6,chapterNum);}

        String lastReadChapterTitle = entity.getLastReadChapterTitle();
        if (lastReadChapterTitle!=null){statement.bindString(7,lastReadChapterTitle);}

        String chapterTitle = entity.getChapterTitle();
        if (chapterTitle!=null){statement.bindString(8,chapterTitle);}

        String lastReadChapterId = entity.getLastReadChapterId();
        if (lastReadChapterId!=null){statement.bindString(9,lastReadChapterId);}

        statement.bindLong(10,entity.getReadTime());

        statement.bindLong(11,(long)entity.getType());

        statement.bindLong(12,(long)entity.getStatus());

        String finish = entity.getFinish();
        if (finish!=null){statement.bindString(13,finish);}

        statement.bindLong(14,entity.getCacheTime());

        statement.bindLong(15,(long)entity.getCacheStatus());

        statement.bindLong(16,(long)entity.getTotalChapter());

        statement.bindLong(17,(long)entity.getCachedChapter());

        statement.bindLong(18,entity.getChangeTime());
    }

    /**
     * offset is where this entity's columns start in the cursor row; the key is column offset+0,
     * or null when that column is NULL.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset+0)?null:cursor.getLong(offset+0);
    }

    /**
     * Builds a new entity through the 18-argument constructor, passing columns by position. The id
     * and String columns are null-checked, while primitive columns are read directly because the
     * table declares them NOT NULL. For example, with offset 0, column 14 becomes cacheStatus.
     */
    public ComicCacheBean readEntity(Cursor cursor, int offset) {
        ComicCacheBean entity = new ComicCacheBean(cursor.isNull(offset+0)? null: cursor.getLong(offset+0),
                cursor.isNull(offset+1)? null: cursor.getString(offset+1),
                cursor.isNull(offset+2)? null: cursor.getString(offset+2),
                cursor.isNull(offset+3)? null: cursor.getString(offset+3),
                cursor.isNull(offset+4)? null: cursor.getString(offset+4),
                cursor.isNull(offset+5)? null: cursor.getString(offset+5),
                cursor.isNull(offset+6)? null: cursor.getString(offset+6),
                cursor.isNull(offset+7)? null: cursor.getString(offset+7),
                cursor.isNull(offset+8)? null: cursor.getString(offset+8),
                cursor.getLong(offset+9),
                cursor.getInt(offset+10),
                cursor.getInt(offset+11),
                cursor.isNull(offset+12)? null: cursor.getString(offset+12),
                cursor.getLong(offset+13),
                cursor.getInt(offset+14),
                cursor.getInt(offset+15),
                cursor.getInt(offset+16),
                (long)cursor.getLong(offset+17));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ComicCacheBean entity, int offset) {
        entity.setId(cursor.isNull(offset+0)? null: cursor.getLong(offset+0));
        entity.setUid(cursor.isNull(offset+1)? null: cursor.getString(offset+1));
        entity.setComicId(cursor.isNull(offset+2)? null: cursor.getString(offset+2));
        entity.setComicName(cursor.isNull(offset+3)? null: cursor.getString(offset+3));
        entity.setCover(cursor.isNull(offset+4)? null: cursor.getString(offset+4));
        entity.setChapterNum(cursor.isNull(offset+5)? null: cursor.getString(offset+5));
        entity.setLastReadChapterTitle(cursor.isNull(offset+6)? null: cursor.getString(offset+6));
        entity.setChapterTitle(cursor.isNull(offset+7)? null: cursor.getString(offset+7));
        entity.setLastReadChapterId(cursor.isNull(offset+8)? null: cursor.getString(offset+8));
        entity.setReadTime(cursor.getLong(offset+9));
        entity.setType(cursor.getInt(offset+10));
        entity.setStatus(cursor.getInt(offset+11));
        entity.setFinish(cursor.isNull(offset+12)? null: cursor.getString(offset+12));
        entity.setCacheTime(cursor.getLong(offset+13));
        entity.setCacheStatus(cursor.getInt(offset+14));
        entity.setTotalChapter(cursor.getInt(offset+15));
        entity.setCachedChapter(cursor.getInt(offset+16));
        entity.setChangeTime(cursor.getLong(offset+17));
    }

    /**
     * Stores SQLite's new row id in the entity, so hasKey becomes true and a later update or
     * delete targets this row.
     */
    protected final Long updateKeyAfterInsert(ComicCacheBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Null-safe: a null entity yields a null key rather than an exception.
     */
    public Long getKey(ComicCacheBean entity) {
        if (entity !=null){
            return entity.getId();
        }else{
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences entity, so the entity must be non-null; false means the
     * record has never been given an id.
     */
    public boolean hasKey(ComicCacheBean entity) {
        return entity.getId()!=null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
