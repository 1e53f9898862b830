/*
 * Builds, without subscribing, a stream that fetches a comic's chapter list from the server and
 * flags each chapter as read from local reading records, and for a signed-in user on a paid comic
 * also as bought from the server's purchase list. loadChapters chooses which sources to zip from
 * the login state and the comic's price and VIP flags. The zip function then sets flags on the
 * fetched ChapterInfo objects in place and emits that same list.
 */
package com.solmetec.mkzhd.business.read;

import android.content.Context;

import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.ApiManager;
import rx.Observable;
import rx.functions.Func2;
import rx.functions.Func3;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.bean.BuyChapter;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.business.cache.data.ReadRecord;
import com.solmetec.mkzhd.business.cache.data.ReadRecordUtils;
import com.solmetec.mkzhd.business.user.UserManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 获取章节列表
 */
public class ChapterLoader {

    public static Observable<List<ChapterInfo>> loadChapters(final Context context, final String comicId, String ext, final ComicBean localTag) {
        // 远程拉取列表
        Observable<List<ChapterInfo>> remote = ApiManager.getInstance(context).getChapters(comicId, ext);

        // 读取本地的阅读记录
        Observable<List<ReadRecord>> localRecord = Observable.fromCallable(new Callable<List<ReadRecord>>() {
            @Override
            public List<ReadRecord> call() throws Exception {
                // fromCallable defers the record lookup until the zipped stream is subscribed, and
                // runs it again on each subscription.
                return ReadRecordUtils.getReadRecords(comicId);
            }
        });

        Observable<List<ChapterInfo>> chapters;

        // Branch order matters: a signed-out user never triggers the purchase request. Because &&
        // binds tighter than ||, the next branch needs a non-null localTag and either a price of
        // "0" or both a VIP user and a VIP comic.
        if (UserManager.getInstance().isLoggedOut()) {
            // 未登录状态：阅读记录和网络
            chapters = Observable.zip(remote, localRecord, new Func2<List<ChapterInfo>, List<ReadRecord>, List<ChapterInfo>>() {
                @Override
                public List<ChapterInfo> call(List<ChapterInfo> chapters, List<ReadRecord> readRecords) {
                    markReadChapters(chapters, readRecords);
                    return chapters;
                }
            });
        } else if (localTag != null && ("0".contentEquals(localTag.getPrice()) || UserManager.getInstance().isVip() && localTag.isVip())) {
            // 免费章节：阅读记录和网络
            chapters = Observable.zip(remote, localRecord, new Func2<List<ChapterInfo>, List<ReadRecord>, List<ChapterInfo>>() {
                @Override
                public List<ChapterInfo> call(List<ChapterInfo> chapters, List<ReadRecord> readRecords) {
                    markReadChapters(chapters, readRecords);
                    return chapters;
                }
            });
        } else {
            // 登录状态：阅读记录和网络，以及已购记录
            final String uid = UserManager.getInstance().getUid();
            final String sign = UserManager.getInstance().getSign();
            Observable<List<BuyChapter>> userBuyChapters = ApiManager.getInstance(context).getUserBuyChapters(comicId, uid, sign, ext);
            // zip emits once each of the three sources has emitted, combining their first items;
            // if any source fails, the whole stream fails.
            chapters = Observable.zip(remote, userBuyChapters, localRecord, new Func3<List<ChapterInfo>, List<BuyChapter>, List<ReadRecord>, List<ChapterInfo>>() {
                @Override
                public List<ChapterInfo> call(List<ChapterInfo> localChapters, List<BuyChapter> buyChapters, List<ReadRecord> readRecords) {
                    // 标记已经购买和已经阅读
                    markBoughtAndReadChapters(localChapters, buyChapters, readRecords);
                    return localChapters;
                }
            });
        }
        // No scheduler is set here, so the caller decides where the network calls and the record
        // lookup run.
        return chapters;
    }

    /**
     * 标记已经阅读的章节
     */
    private static void markReadChapters(List<ChapterInfo> chapterList, List<ReadRecord> recordList) {
        // On an empty list nothing is changed, so chapters keep whatever read flag they arrived
        // with.
        if (ListUtils.isEmpty(chapterList) || ListUtils.isEmpty(recordList)) {
            return;
        }

        // Hashing the record ids makes each chapter check a set lookup; records for ids a and c
        // over chapters a, b and c mark a and c read and set b to false.
        Set<String> readSet = new HashSet<>();
        for (ReadRecord boughtChapter : recordList) {
            readSet.add(boughtChapter.getChapterId());
        }

        // 标记阅读状态
        for (ChapterInfo chapterInfo : chapterList) {
            chapterInfo.setRead(readSet.contains(chapterInfo.getChapterId()));
        }
    }

    /**
     * 标记已经购买的和已经阅读的
     */
    private static void markBoughtAndReadChapters(List<ChapterInfo> chapterList, List<BuyChapter> buyList, List<ReadRecord> recordList) {
        if (ListUtils.isEmpty(chapterList) || ListUtils.isEmpty(buyList)) {
            return;
        }

        // Both flags are written for every chapter, as true or false, so a chapter absent from a
        // list is cleared rather than left as it was.
        Set<String> boughtSet = new HashSet<>();
        Set<String> readSet = new HashSet<>();
        for (BuyChapter boughtChapter : buyList) {
            boughtSet.add(boughtChapter.getChapterId());
        }
        for (ReadRecord boughtChapter : recordList) {
            readSet.add(boughtChapter.getChapterId());
        }

        // 标记购买状态
        for (ChapterInfo chapterInfo : chapterList) {
            chapterInfo.setHasBought(boughtSet.contains(chapterInfo.getChapterId()));
            chapterInfo.setRead(readSet.contains(chapterInfo.getChapterId()));
        }
    }
}
