/*
 * Maps CommentCacheBean entities onto the COMMENT_CACHE_BEAN SQLite table for the greenDAO base
 * class. Properties fixes each field's column position and name, and createTable and dropTable
 * manage the schema. The bindValues pair writes an entity into a statement, and readKey and
 * readEntity rebuild entities from cursor rows. Column order must agree across all of these:
 * property ordinal n is statement parameter n + 1 and cursor column offset + n.
 */
package com.solmetec.mkzhd.business.detail.comment.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import com.solmetec.mkzhd.business.cache.data.CacheDaoSession;

public class CommentCacheBeanDao extends AbstractDao<CommentCacheBean, Long> {

    public static final String TABLENAME = "COMMENT_CACHE_BEAN";

    /**
     * Properties of entity CommentCacheBean.<br/>
     * Can be used in queries and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (fourth argument true), and its column name "_id" matches
         * the AUTOINCREMENT column in createTable.
         */
        public final static Property idProp = new Property(0, Long.class, "id", true, "_id");
        public final static Property uidProp = new Property(1, String.class, "uid", false, "UID");
        public final static Property comicIdProp = new Property(2, String.class, "comicId", false, "COMIC_ID");
        /**
         * Primitive long, unlike the boxed fields, so it can never be null; this matches the NOT
         * NULL constraint on CREATE_TIME.
         */
        public final static Property createTimeProp = new Property(3, long.class, "createTime", false, "CREATE_TIME");
        public final static Property contentProp = new Property(4, String.class, "content", false, "CONTENT");

    }


    public CommentCacheBeanDao(DaoConfig config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * 创建CommentCacheBean表
     *
     * @param db
     * @param ifNotExists
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // One flag guards the table and both index statements, so a call with true leaves an
        // existing schema alone, while with false SQLite rejects a table or index that already
        // exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"COMMENT_CACHE_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"COMIC_ID\" TEXT," + // 2: comicId
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 3: createTime
                "\"CONTENT\" TEXT);"); // 4: content
        // Indexes on UID and COMIC_ID back lookups that filter on those two columns, as
        // CommentCacheHelper's queries do.
        db.execSQL("CREATE INDEX " + constraint + "IDX_COMMENT_CACHE_BEAN_UID ON \"COMMENT_CACHE_BEAN\""
                + " (\"UID\" ASC);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_COMMENT_CACHE_BEAN_COMIC_ID ON \"COMMENT_CACHE_BEAN\""
                + " (\"COMIC_ID\" ASC);");
    }

    /**
     * 删除CommentCacheBean表
     *
     * @param db
     * @param ifExists
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMMENT_CACHE_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * clearBindings runs first so a value bound for a previous entity cannot stay in a slot
     * skipped for a null field; unbound parameters go in as SQL NULL. With a null id, the
     * AUTOINCREMENT key picks the next row id on insert.
     */
    protected final void bindValues(DatabaseStatement stmt, CommentCacheBean entity) {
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
        stmt.bindLong(4, entity.getCreateTime());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload but for the platform SQLiteStatement;
     * parameter order must change in both together.
     */
    protected final void bindValues(SQLiteStatement stmt, CommentCacheBean entity) {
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
        stmt.bindLong(4, entity.getCreateTime());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
    }

    public Long readKey(Cursor cursor, int offset) {
        // offset lets the entity's columns start partway through a wider row; the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Each boxed field becomes null when its column is SQL NULL; createTime is read directly
     * because its column cannot be null.
     */
    public CommentCacheBean readEntity(Cursor cursor, int offset) {
        CommentCacheBean entity = new CommentCacheBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // comicId
                cursor.getLong(offset + 3), // createTime
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // content
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CommentCacheBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setComicId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.getLong(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }


    protected final Long updateKeyAfterInsert(CommentCacheBean entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so later update or delete calls
        // find its row.
        entity.setId(rowId);
        return rowId;
    }

    public Long getKey(CommentCacheBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    public boolean hasKey(CommentCacheBean entity) {
        // An entity counts as stored once its id is set, by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
