/*
 * Opens the app's "mkz-db" SQLite database through a custom open helper and hands out greenDAO
 * sessions on it. The helper's onUpgrade steps an existing database forward to the current schema.
 * Blocks with no else between them run one after another, so each later migration also applies to
 * older databases. init must be called before getDaoSession.
 */
package com.solmetec.mkzhd.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;
import com.solmetec.mkzhd.business.cache.data.CacheDaoMaster;
import com.solmetec.mkzhd.business.cache.data.CacheDaoSession;
import com.solmetec.mkzhd.business.cache.data.ChapterCacheInfoDao;
import com.solmetec.mkzhd.business.cache.data.ComicCacheBeanDao;
import com.solmetec.mkzhd.business.cache.data.ReadRecordForRedDotShowDao;
import com.solmetec.mkzhd.business.detail.comment.db.CommentCacheBeanDao;
import com.solmetec.mkzhd.business.read.danmaku.db.TalkInfoCacheDao;

import java.io.File;

/**
 * 说明:数据访问层构建
 */

public final class MkzDatabase {
    private static CacheDaoMaster daoMaster;
    //注意，数据库结构变动后，数据库表版本号应当升级。具体操作参考onUpgrade方法
    public static void init(Context context) {
        SQLiteDatabase db =
                new MkzOpenHelper(context,"mkz-db").getWritableDatabase();
        daoMaster = new CacheDaoMaster(db);
    }

    /**
     * Returns a new session on each call. daoMaster is null until init has run.
     */
    public static CacheDaoSession getDaoSession() {
        return daoMaster.newSession();
    }

    private static class MkzOpenHelper extends CacheDaoMaster.DevOpenHelper {
        private static boolean pragmaApplied = false;

        MkzOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onCreate(Database db) {
            super.onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            super.onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(Database db, final int oldVersion, int newVersion) {
            // Databases at version 2 or lower are not migrated. All tables are dropped and
            // recreated, and the return skips the later steps.
            if (oldVersion <= 2) {  // 旧版本直接删除原有表结构后重建
                CacheDaoMaster.dropAllTables(db, true);
                onCreate(db);
                return;
            }
            // The version checks below have no else, so the steps add up. A database at version 8,
            // for example, runs the <=8, <=9, <=10 and <=11 blocks in that order.
            if (oldVersion <= 3) {
                db.execSQL(String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0",
                        "COMIC_CACHE_BEAN",
                        ComicCacheBeanDao.Properties.ChangeTime.columnName));

                db.execSQL(String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0",
                        "CHAPTER_CACHE_INFO",
                        ChapterCacheInfoDao.Properties.changeTime.columnName));
            }
            if (oldVersion <= 5) {
                //添加章节新属性
                boolean needAddProperties = true;
                // This probe query fails when the imageQuality column is missing. Only in that
                // case are the two chapter columns added, which avoids adding a duplicate column.
                try {
                    db.execSQL(String.format("SELECT * FROM %s WHERE %s=123",
                            "CHAPTER_CACHE_INFO",
                            ChapterCacheInfoDao.Properties.imageQuality.columnName));
                } catch (SQLException e) {
                    e.printStackTrace();
                    needAddProperties = false;
                }

                if (!needAddProperties) {
                    db.execSQL(String.format("ALTER TABLE %s ADD %s TEXT",
                            "CHAPTER_CACHE_INFO",
                            ChapterCacheInfoDao.Properties.imageQuality.columnName));
                    db.execSQL(String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 0",
                            "CHAPTER_CACHE_INFO",
                            ChapterCacheInfoDao.Properties.diskConsume.columnName));
                }
            }
            // createTable with ifNotExists true leaves these steps harmless if the table already
            // exists.
            if (oldVersion <= 6) {
                //添加评论表
                CommentCacheBeanDao.createTable(db,true);
            }
            if (oldVersion <= 7) {
                db.execSQL(String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 1",
                        "COMIC_CACHE_BEAN",
                        ComicCacheBeanDao.Properties.Status.columnName));
            }
            if (oldVersion <= 8) {
                //添加统计记录表
                CnzzDataDao.createTable(db,true);
            }
            if (oldVersion <= 9) {
                //添加弹幕表
                TalkInfoCacheDao.createTable(db,true);
            }
            if (oldVersion <= 10) {
                //添加阅读记录表，用于控制漫画红点
                ReadRecordForRedDotShowDao.createTable(db,true);
            }
            if (oldVersion <= 11) {
                db.execSQL(String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT 1",
                        "CHAPTER_CACHE_INFO",
                        ChapterCacheInfoDao.Properties.isRead.columnName));
            }
        }

        @Override
        public SQLiteDatabase getReadableDatabase() {
            SQLiteDatabase db;
            if (!pragmaApplied) {
                //noinspection ResultOfMethodCallIgnored
                new File("/data/data/com.solmetec.mkzhd/databases/main").mkdir();
                super.getReadableDatabase().execSQL(
                        "PRAGMA temp_store_directory = '/data/data/com.solmetec.mkzhd/databases/main'");
                pragmaApplied = true;
                db = super.getReadableDatabase();
            } else {
                db = super.getReadableDatabase();
            }

            return db;
        }
    }
}
