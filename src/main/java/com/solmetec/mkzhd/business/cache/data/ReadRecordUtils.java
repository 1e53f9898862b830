/*
 * Saves and reads per-comic chapter read records in the read-record table. saveReadRecord builds a
 * record from the chapter and inserts it on the io scheduler, with no result reported back.
 * getReadRecords queries one comic's records and deletes each one whose stored time is more than
 * seven days before the current time. Inserts add rows without checking for duplicates, so the
 * same chapter can appear more than once.
 */
package com.solmetec.mkzhd.business.cache.data;

import android.database.sqlite.SQLiteException;

import com.umeng.umzid.cache.CalendarUtils;
import org.greenrobot.greendao.query.WhereCondition;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.data.MkzDatabase;

import java.util.List;
import java.util.concurrent.Callable;

public final class ReadRecordUtils {

    /**
     * 查询漫画已读记录，超过7天的记录会从数据库删除
     *
     * @param comicId 漫画ID
     */
    public static List<ReadRecord> getReadRecords(String comicId) {
        List<ReadRecord> list = MkzDatabase.getDaoSession()
                .getReadRecordForRedDotShowDao().queryBuilder()
                .where(ReadRecordForRedDotShowDao.Properties.ComicId.eq(comicId), new WhereCondition[0])
                .list();
        for (ReadRecord record : list) {
            // readTime is in seconds and 604800000 ms is 7 × 24 × 3600 × 1000. For example, a
            // readTime of 1,000,000 s becomes 1,000,000,000 ms and is deleted once the clock
            // passes 1,604,800,000 ms. The returned list still includes records deleted in this
            // loop.
            if (CalendarUtils.currentTimeMillis() - record.getReadTime() * 1000 > 604800000L) {
                ReadRecordUtils.deleteReadRecord(record);
            }
        }
        return list;

    }

    /**
     * 保存已读章节记录
     *
     * @param chapter 章节信息
     * @param comicId 漫画ID
     */
    public static void saveReadRecord(final ChapterInfo chapter, final String comicId) {
        // The insert runs on the io scheduler and the caller does not wait. All three subscriber
        // callbacks are empty, so failures are not reported.
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ReadRecord record = new ReadRecord();
                record.setChapterId(chapter.getChapterId());
                record.setComicId(comicId);
                // The record's time is the chapter's start time, so the seven-day expiry counts
                // from that value.
                record.setReadTime(chapter.getStartTime());
                ReadRecordUtils.insertReadRecord(record);
                return null;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(Void aVoid) {

            }

            @Override
            public void onError(Throwable e) {

            }
        });

    }

    /**
     * 插入漫画已读记录
     *
     * @param record 漫画已读记录
     */
    private static void insertReadRecord(ReadRecord record) {
        ReadRecordForRedDotShowDao dao = MkzDatabase.getDaoSession()
                .getReadRecordForRedDotShowDao();
        try {
            // No lookup happens first, so saving the same chapter again adds another row. An
            // SQLiteException is printed and swallowed.
            dao.insert(record);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除漫画已读记录
     *
     * @param record 漫画已读记录
     */
    private static void deleteReadRecord(ReadRecord record) {
        ReadRecordForRedDotShowDao dao = MkzDatabase.getDaoSession()
                .getReadRecordForRedDotShowDao();
        // Deletes by the record's key, which the queried records carry.
        dao.delete(record);
    }
}
