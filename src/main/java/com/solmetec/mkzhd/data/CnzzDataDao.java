/*
 * Stores and reads queued comic statistics rows for greenDAO in the CNZZ_DATA table, which has an
 * autoincrement _id, a COMIC_ID and a COMIC_NAME column. The column order is fixed by the
 * Properties ordinals 0, 1 and 2. createTable, the two bindValues methods and both readEntity
 * methods all use that same order. After an insert, the generated row id is written back into the
 * entity.
 */
package com.solmetec.mkzhd.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import com.solmetec.mkzhd.business.cache.data.CacheDaoSession;

public class CnzzDataDao extends AbstractDao<CnzzData, Long> {

	/**
	 * Ordinals here are the column positions used by the cursor readers below (offset + ordinal)
	 * and by the statement bind indexes (ordinal + 1).
	 */
	public static class Properties {
		public static final Property id = new Property(0, Long.class, "id", true, "_id");
		public static final Property comicId = new Property(1, String.class, "comicId", false, "COMIC_ID");
		public static final Property comicName = new Property(2, String.class, "comicName", false, "COMIC_NAME");
	}

	public CnzzDataDao(DaoConfig config, CacheDaoSession daoSession) {
		super(config, daoSession);
	}

	public final static String TABLENAME = "CNZZ_DATA";

	public static void createTable(Database db, boolean ifNotExists) {
		// With ifNotExists true the statement is a no-op on an existing table, which is how the
		// upgrade path in MkzDatabase adds this table without failing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"CNZZ_DATA\" (" +
				"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"\"COMIC_ID\" TEXT," + // 1: comicId
				"\"COMIC_NAME\" TEXT);"); // 2: comicName
	}
	public static void dropTable(Database db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CNZZ_DATA\"";
		db.execSQL(sql);
	}

	/**
	 * Bind indexes are 1-based, so id, comicId and comicName go to 1, 2 and 3. clearBindings first
	 * means any null field stays NULL rather than keeping a value from the previous entity bound
	 * to this reused statement.
	 */
	protected final void bindValues(DatabaseStatement stmt, CnzzData entity) {
		stmt.clearBindings();

		Long id = entity.getId();
		// A null id leaves _id unbound, so SQLite assigns the next autoincrement value on insert.
		if (id != null) {
			stmt.bindLong(1, id.longValue());
		}

		String comicId = entity.getComicId();
		if (comicId != null) {
			stmt.bindString(2, comicId);
		}

		String comicName = entity.getComicName();
		if (comicName != null) {
			stmt.bindString(3, comicName);
		}
	}

	protected final void bindValues(SQLiteStatement stmt, CnzzData entity) {
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String comicId = entity.getComicId();
		if (comicId != null) {
			stmt.bindString(2, comicId);
		}

		String comicName = entity.getComicName();
		if (comicName != null) {
			stmt.bindString(3, comicName);
		}
	}

	/**
	 * The key sits in the first column of this entity's slice of the cursor, so a NULL _id yields
	 * a null key rather than 0.
	 */
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/**
	 * Each column is checked with isNull so that SQL NULL maps to a Java null rather than 0 or an
	 * empty string.
	 */
	public CnzzData readEntity(Cursor cursor, int offset) {
		return new CnzzData(
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // comicName
		);
	}

	@Override
	public void readEntity(Cursor cursor, CnzzData entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setComicId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setComicName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
	}

	/**
	 * Copies the SQLite row id into the entity so that a later delete(entity) can find the row by
	 * key.
	 */
	protected final Long updateKeyAfterInsert(CnzzData entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	/**
	 * Returns null for a null entity instead of throwing.
	 */
	public Long getKey(CnzzData entity) {
		return entity!=null?entity.getId():null;
	}

	public boolean hasKey(CnzzData entity) {
		return entity.getId() != null;
	}

	@Override
	protected final boolean isEntityUpdateable() {
		return true;
	}



}
