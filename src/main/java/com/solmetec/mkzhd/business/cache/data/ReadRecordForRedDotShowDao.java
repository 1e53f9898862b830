/*
 * Maps ReadRecord entities to the four-column READ_RECORD_FOR_RED_DOT_SHOW table for greenDAO,
 * following the same pattern as ComicCacheBeanDao. Property ordinals equal cursor offsets and are
 * one less than bind indexes, and the generated row id is written back after insert. The entity's
 * read time is stored in the START_TIME column. No indexes are created, so lookups by comic id
 * scan the table.
 */
package com.solmetec.mkzhd.business.cache.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ReadRecordForRedDotShowDao extends AbstractDao<ReadRecord, Long> {

    public static final String TABLENAME = "READ_RECORD_FOR_RED_DOT_SHOW";

    /**
     * Ordinals 0 to 3 match the column order in createTable and the offsets in readEntity; for
     * example, StartTime is ordinal 3 and bind index 4.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ComicId = new Property(1, String.class, "comicID", false, "COMIC_ID");
        public final static Property ChapterId = new Property(2, String.class, "ChapterID", false, "CHAPTER_ID");
        public final static Property StartTime = new Property(3, long.class, "startTime", false, "START_TIME");
    }

    public ReadRecordForRedDotShowDao(DaoConfig config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // COMIC_ID and START_TIME are NOT NULL, so CHAPTER_ID is the only nullable data column.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"READ_RECORD_FOR_RED_DOT_SHOW\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0
                "\"COMIC_ID\" TEXT NOT NULL ," + // 1
                "\"CHAPTER_ID\" TEXT," + // 2
                "\"START_TIME\" INTEGER NOT NULL );");

    }

        /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"READ_RECORD_FOR_RED_DOT_SHOW\"";
        db.execSQL(sql);
    }

    protected final void bindValues(DatabaseStatement stmt, ReadRecord entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // comicId is bound without a null check, matching the NOT NULL column, so a record must
        // carry a comic id before it is inserted or updated.
        stmt.bindString(2, entity.getComicId());

        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(3, chapterId);
        }
        // The entity's read time fills START_TIME at bind index 4.
        stmt.bindLong(4, entity.getReadTime());
    }

    /**
     * Same binding for a raw SQLiteStatement; keep it in step with the overload above.
     */
    protected final void bindValues(SQLiteStatement stmt, ReadRecord entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getComicId());

        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(3, chapterId);
        }
        stmt.bindLong(4, entity.getReadTime());
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Column 1 is read without an isNull check because COMIC_ID is NOT NULL; only _id and
     * CHAPTER_ID can come back null.
     */
    public ReadRecord readEntity(Cursor cursor, int offset) {
        ReadRecord entity = new ReadRecord(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getLong(offset + 3)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ReadRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setComicId(cursor.getString(offset + 1));
        entity.setChapterId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReadTime(cursor.getLong(offset + 3));
    }

    /**
     * Writes the new row id into the entity so hasKey returns true after insert.
     */
    protected final Long updateKeyAfterInsert(ReadRecord entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    public Long getKey(ReadRecord entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Requires a non-null entity, unlike getKey.
     */
    public boolean hasKey(ReadRecord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
