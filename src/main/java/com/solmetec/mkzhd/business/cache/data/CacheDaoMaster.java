/*
 * Defines the greenDAO schema for the local cache database at version 12. It covers seven entity
 * tables: read records, comic caches, chapter pages, chapter info, talk info, comment caches and
 * CnzzData. The static methods create or drop every table. The abstract open helper builds them on
 * first creation. The constructor registers each DAO class so that newSession can hand
 * CacheDaoSession the shared config map from which it builds its DAOs.
 */
package com.solmetec.mkzhd.business.cache.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import com.solmetec.mkzhd.business.detail.comment.db.CommentCacheBeanDao;
import com.solmetec.mkzhd.business.read.danmaku.db.TalkInfoCacheDao;
import com.solmetec.mkzhd.data.CnzzDataDao;

/**
 * Master of DAO (schema version 12): knows all DAOs.
 */
public class CacheDaoMaster extends AbstractDaoMaster {

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Tables are created in this order, and dropAllTables lists the same seven DAOs. A DAO
        // added to the schema must appear in both methods, in the constructor below and in
        // CacheDaoSession.
        ReadRecordForRedDotShowDao.createTable(db, ifNotExists);
        ComicCacheBeanDao.createTable(db, ifNotExists);
        ChapterCachePageDao.createTable(db, ifNotExists);
        ChapterCacheInfoDao.createTable(db, ifNotExists);
        TalkInfoCacheDao.createTable(db, ifNotExists);
        CommentCacheBeanDao.createTable(db, ifNotExists);
        CnzzDataDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        ReadRecordForRedDotShowDao.dropTable(db, ifExists);
        ComicCacheBeanDao.dropTable(db, ifExists);
        ChapterCachePageDao.dropTable(db, ifExists);
        ChapterCacheInfoDao.dropTable(db, ifExists);
        TalkInfoCacheDao.dropTable(db, ifExists);
        CommentCacheBeanDao.dropTable(db, ifExists);
        CnzzDataDao.dropTable(db, ifExists);
    }
    
    /**
     * Declared abstract, so it is only used through a subclass. It opens the named database at
     * version 12, and on first creation builds every table with ifNotExists false, which expects
     * the tables to be absent.
     */
    public static abstract class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name, 12);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 12");
            createAllTables(db, false);
        }
    }
    
    public CacheDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }
    
    /**
     * registerDaoClass builds one DaoConfig per DAO in daoConfigMap. The version given here must
     * match the 12 passed by DevOpenHelper.
     */
    public CacheDaoMaster(Database db) {
        super(db, 12);
        registerDaoClass(ReadRecordForRedDotShowDao.class);
        registerDaoClass(ComicCacheBeanDao.class);
        registerDaoClass(ChapterCachePageDao.class);
        registerDaoClass(ChapterCacheInfoDao.class);
        registerDaoClass(TalkInfoCacheDao.class);
        registerDaoClass(CommentCacheBeanDao.class);
        registerDaoClass(CnzzDataDao.class);
    }

    /**
     * The default session uses the Session identity scope, so entities loaded by key are cached
     * and reused within that session.
     */
    @Override
    public CacheDaoSession newSession() {
        return new CacheDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public CacheDaoSession newSession(IdentityScopeType type) {
        return new CacheDaoSession(db, type, daoConfigMap);
    }
}
