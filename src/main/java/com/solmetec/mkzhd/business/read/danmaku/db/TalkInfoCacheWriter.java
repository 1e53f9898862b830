/*
 * Saves comments into the local TALK_INFO_CACHE table. saveTalkInfo copies a TalkInfo plus its
 * comic and page ids into a fresh TalkInfoCache on an RxJava io thread. saveEntity then inserts it
 * through the DAO from MkzDatabase's session.
 */
package com.solmetec.mkzhd.business.read.danmaku.db;

import com.umeng.umzid.cache.DebugLog;
import rx.Observable;
import rx.schedulers.Schedulers;
import com.solmetec.mkzhd.bean.TalkInfo;
import com.solmetec.mkzhd.data.MkzDatabase;

import java.util.concurrent.Callable;

/**
 * 评论实体写入工具类
 */
public class TalkInfoCacheWriter {

    /**
     * Returns at once; the copy and insert run later on Schedulers.io(). subscribe() is called
     * with no callbacks, so the caller gets no result or completion signal.
     */
    public static void saveTalkInfo(final String comicId, final String pageId, final TalkInfo talkInfo){
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() {
                TalkInfoCache bean = new TalkInfoCache();
                bean.setUid(talkInfo.getUid());
                bean.setComicId(comicId);
                bean.setPageId(pageId);
                bean.setAvatar(talkInfo.getAvatar());
                // The boolean is stored as text: true becomes "1" and false becomes "0".
                bean.setIsVip(talkInfo.isVip()? "1" : "0");
                // The saved time is the device clock at save time in milliseconds, not a timestamp
                // taken from the TalkInfo.
                bean.setCreateTime(System.currentTimeMillis());
                bean.setContent(talkInfo.getContent());
                // id is left null, so every call inserts a new row; saving the same comment twice
                // yields two rows.
                saveEntity(bean);
                return null;
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Runs on the caller's thread; calling it directly from the main thread performs the database
     * write there.
     */
    public static void saveEntity(TalkInfoCache bean){
        DebugLog.logDebug("save bean = "+bean.getContent());
        MkzDatabase.getDaoSession().getTalkInfoCacheDao().insert(bean);
    }

}
