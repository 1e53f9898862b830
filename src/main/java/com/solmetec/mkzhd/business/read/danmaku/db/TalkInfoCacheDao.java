/*
 * greenDAO mapping between TalkInfoCache and the TALK_INFO_CACHE SQLite table. createTable and
 * dropTable manage the schema, bindValues writes entity fields into statement parameters 1 to 8,
 * and readEntity and readKey rebuild entities from cursor columns offset+0 to offset+7. After an
 * insert, AbstractDao passes the new row id to updateKeyAfterInsert, and getKey and hasKey then
 * report it. Column order must agree across Properties, createTable, bindValues and readEntity;
 * changing one of them means changing all four.
 */
package com.solmetec.mkzhd.business.read.danmaku.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import com.solmetec.mkzhd.business.cache.data.CacheDaoSession;

/**
 * 评论缓存dao
 */
public class TalkInfoCacheDao extends AbstractDao<TalkInfoCache, Long> {

    /**
     * Same table name that createTable and dropTable spell out inline in their SQL.
     */
    public static final String TABLENAME = "TALK_INFO_CACHE";

    /**
     * Properties of entity TalkInfoCache.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinals 0 to 7 are the column positions. Only this property is flagged as the
         * primary key, mapped to the "_id" column.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property comicId = new Property(2, String.class, "comicId", false, "COMIC_ID");
        public final static Property pageId = new Property(3, String.class, "pageId", false, "PAGE_ID");
        public final static Property content = new Property(4, String.class, "content", false, "CONTENT");
        /**
         * IS_VIP holds a text flag; TalkInfoCacheWriter stores "1" or "0" here.
         */
        public final static Property isVip = new Property(5, String.class, "is_vip", false, "IS_VIP");
        public final static Property avatar = new Property(6, String.class, "avatar", false, "AVATAR");
        /**
         * Primitive long, so the column is INTEGER NOT NULL and it is bound and read without a
         * null check.
         */
        public final static Property createTime = new Property(7, long.class, "createTime", false, "CREATE_TIME");
    }


    /**
     * The DaoConfig and the CacheDaoSession are handed straight to AbstractDao, which uses them
     * for all queries.
     */
    public TalkInfoCacheDao(DaoConfig config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the SQL becomes CREATE TABLE IF NOT EXISTS "TALK_INFO_CACHE"
        // (...), so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite chooses the key when it is left
        // NULL. The TEXT columns accept NULL values.
        db.execSQL("CREATE TABLE " + constraint + "\"TALK_INFO_CACHE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"COMIC_ID\" TEXT," + // 2: comicId
                "\"PAGE_ID\" TEXT," + // 3: pageId
                "\"CONTENT\" TEXT," + // 4: content
                "\"IS_VIP\" TEXT," + // 5: isVip
                "\"AVATAR\" TEXT," + // 6: avatar
                "\"CREATE_TIME\" INTEGER NOT NULL );"); // 7: createTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, ifExists true yields DROP TABLE IF EXISTS "TALK_INFO_CACHE", which does not
        // fail when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TALK_INFO_CACHE\"";
        db.execSQL(sql);
    }

    // Binds the entity's columns to the wrapped statement
    @Override
    protected final void bindValues(DatabaseStatement stmt, TalkInfoCache entity) {
        // The statement is reused across entities. Clearing first resets every parameter to NULL,
        // so a null field that is skipped below is stored as NULL rather than keeping the previous
        // entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound (NULL), so the AUTOINCREMENT key assigns the next row id on
        // insert.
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

        String pageId = entity.getPageId();
        if (pageId != null) {
            stmt.bindString(4, pageId);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }

        String isVip = entity.getIsVip();
        if (isVip != null) {
            stmt.bindString(6, isVip);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }
        // Bound unconditionally at position 8; an entity whose createTime was never set is stored
        // with 0.
        stmt.bindLong(8, entity.getCreateTime());
    }

    // Binds the entity's columns to a plain SQLite statement
    @Override
    protected final void bindValues(SQLiteStatement stmt, TalkInfoCache entity) {
        // Same bindings as the DatabaseStatement overload, used when greenDAO runs on a raw
        // Android SQLiteStatement; the two must be changed together.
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

        String pageId = entity.getPageId();
        if (pageId != null) {
            stmt.bindString(4, pageId);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }

        String isVip = entity.getIsVip();
        if (isVip != null) {
            stmt.bindString(6, isVip);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }
        stmt.bindLong(8, entity.getCreateTime());
    }

    // Reads the row key
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row slice that starts at offset; a NULL _id gives
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    // Reads a whole entity from the cursor
    @Override
    public TalkInfoCache readEntity(Cursor cursor, int offset) {
        // Bind indexes are 1-based while cursor reads are 0-based from offset, so bind index n
        // matches offset + n - 1. For example, CONTENT is bound at 5 and read at offset + 4.
        return new TalkInfoCache(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // comicId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pageId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // isVip
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // avatar
                cursor.getLong(offset + 7) // createTime
        );
    }

    /**
     * Overwrites the fields of an existing instance from the current cursor row, using the same
     * offsets as the constructor path above.
     */
    @Override
    public void readEntity(Cursor cursor, TalkInfoCache entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setComicId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // PAGE_ID (offset + 3) is not refreshed: TalkInfoCache has no setPageId.
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsVip(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAvatar(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreateTime(cursor.getLong(offset + 7));
    }

    // Stores the row id assigned on insert
    @Override
    protected final Long updateKeyAfterInsert(TalkInfoCache entity, long rowId) {
        // rowId is the id SQLite returned for the insert. Storing it on the entity makes hasKey
        // true, so later update or delete calls can locate the row.
        entity.setId(rowId);
        return rowId;
    }

    // Key of the entity, or null
    @Override
    public Long getKey(TalkInfoCache entity) {
        // Accepts null and returns null instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    // Whether the entity already has a key
    @Override
    public boolean hasKey(TalkInfoCache entity) {
        // Unlike getKey, this dereferences the argument, so it must not be null.
        return entity.getId() != null;
    }

    // Entities are updatable
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO's update() to rewrite existing rows of this table in
        // place.
        return true;
    }

}
