/*
 * Maps ChapterCachePage objects to rows of the CHAPTER_CACHE_PAGE table for greenDAO: createTable
 * and dropTable manage the schema, bindValues writes an entity's fields into a prepared statement,
 * and the readEntity methods rebuild or refill an entity from a cursor. One column order is shared
 * by the Properties ordinals, the CREATE TABLE statement, the bind positions (ordinal plus one)
 * and the cursor offsets, so adding or moving a column means changing all four together. After an
 * insert the generated row id is copied back into the entity.
 */
package com.solmetec.mkzhd.business.cache.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ChapterCachePageDao extends AbstractDao<ChapterCachePage, Long> {

    public static final String TABLENAME = "CHAPTER_CACHE_PAGE";

    /**
     * Properties of entity ChapterCachePage.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the table and its cursor offset; only _id is
         * flagged as the primary key.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property uidProperty = new Property(1, String.class, "uid", false, "UID");
        public final static Property comicIdProperty = new Property(2, String.class, "comicId", false, "COMIC_ID");
        public final static Property chapterIdProperty = new Property(3, String.class, "chapterId", false, "CHAPTER_ID");
        public final static Property pageIdProperty = new Property(4, String.class, "pageId", false, "PAGE_ID");
        public final static Property imageProperty = new Property(5, String.class, "image", false, "IMAGE");
        public final static Property imageQualityProperty = new Property(6, String.class, "imageQuality", false, "IMAGE_QUALITY");
        /**
         * Declared as primitive int, which is why the STATUS column is NOT NULL and is bound for
         * every entity.
         */
        public final static Property statusProperty = new Property(7, int.class, "status", false, "STATUS");
    }

    public ChapterCachePageDao(DaoConfig config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same optional IF NOT EXISTS clause is applied to the table and to each index, so
        // calling this with true on an existing schema creates nothing new and raises no error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAPTER_CACHE_PAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"COMIC_ID\" TEXT," + // 2: comicId
                "\"CHAPTER_ID\" TEXT," + // 3: chapterId
                "\"PAGE_ID\" TEXT," + // 4: pageId
                "\"IMAGE\" TEXT," + // 5: image
                "\"IMAGE_QUALITY\" TEXT," + // 6: imageQuality
                "\"STATUS\" INTEGER NOT NULL );"); // 7: status
        // Four separate single-column ascending indexes, one each on UID, COMIC_ID, CHAPTER_ID and
        // PAGE_ID; there is no combined index over the four identity columns.
        db.execSQL("CREATE INDEX " + constraint + "IDX_CHAPTER_CACHE_PAGE_UID" +
                " ON \"CHAPTER_CACHE_PAGE\" (\"UID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_CHAPTER_CACHE_PAGE_COMIC_ID" +
                " ON \"CHAPTER_CACHE_PAGE\" (\"COMIC_ID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_CHAPTER_CACHE_PAGE_CHAPTER_ID" +
                " ON \"CHAPTER_CACHE_PAGE\" (\"CHAPTER_ID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_CHAPTER_CACHE_PAGE_PAGE_ID" +
                " ON \"CHAPTER_CACHE_PAGE\" (\"PAGE_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Drops only the table; SQLite removes its indexes along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAPTER_CACHE_PAGE\"";
        db.execSQL(sql);
    }

    /**
     * Bind positions are 1-based, one more than each property ordinal. Clearing first matters
     * because null fields are skipped rather than bound: a parameter left unbound is NULL, so a
     * value from the previously bound entity cannot remain in a skipped slot.
     */
    protected final void bindValues(DatabaseStatement stmt, ChapterCachePage entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id unbound, so the insert stores NULL and SQLite assigns the next
        // autoincrement value.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String comicId = entity.getComicId();
        if (comicId != null) {
            stmt.bindString(3, comicId);
        }

        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(4, chapterId);
        }

        String pageId = entity.getPageId();
        if (pageId != null) {
            stmt.bindString(5, pageId);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(6, image);
        }

        String imageQuality = entity.getImageQuality();
        if (imageQuality != null) {
            stmt.bindString(7, imageQuality);
        }
        stmt.bindLong(8, entity.getStatus());
    }

    /**
     * Same binding as the DatabaseStatement overload, for the raw Android SQLiteStatement path;
     * the two must be kept identical.
     */
    protected final void bindValues(SQLiteStatement stmt, ChapterCachePage entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String comicId = entity.getComicId();
        if (comicId != null) {
            stmt.bindString(3, comicId);
        }

        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(4, chapterId);
        }

        String pageId = entity.getPageId();
        if (pageId != null) {
            stmt.bindString(5, pageId);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(6, image);
        }

        String imageQuality = entity.getImageQuality();
        if (imageQuality != null) {
            stmt.bindString(7, imageQuality);
        }
        stmt.bindLong(8, entity.getStatus());
    }

    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; a NULL _id gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Arguments follow the full constructor's parameter order, which matches the column order;
     * each NULL text column becomes null, while status is read with getInt directly.
     */
    public ChapterCachePage readEntity(Cursor cursor, int offset) {
        ChapterCachePage entity = new ChapterCachePage(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // comicId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // chapterId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pageId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // image
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // imageQuality
                cursor.getInt(offset + 7) // status
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChapterCachePage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setComicId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChapterId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPageId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImageQuality(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStatus(cursor.getInt(offset + 7));
    }

    /**
     * Stores the SQLite row id as the entity's id, so later updates and deletes by key reach the
     * same row.
     */
    protected final Long updateKeyAfterInsert(ChapterCachePage entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    public Long getKey(ChapterCachePage entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Requires a non-null entity, unlike getKey, which returns null for a null entity.
     */
    public boolean hasKey(ChapterCachePage entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
