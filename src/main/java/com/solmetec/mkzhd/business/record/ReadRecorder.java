/*
 * Tracks one reading session for a single comic and turns page events into three kinds of upload.
 * A click report is sent when the session's first page arrives. A read report is sent each time
 * the reader moves to another chapter and again at finish. A chapter read log is sent for chapters
 * the user may read. onPageRead is meant for every shown page and finishReading for the end of the
 * session. Between those calls, lastChapter, lastPage and the page-id set describe the chapter
 * being read. Each upload is subscribed on the io scheduler, and its errors are dropped.
 */
package com.solmetec.mkzhd.business.record;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.umzid.cache.DebugLog;
import com.umeng.umzid.cache.ApiManager;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.bean.ChapterPage;
import com.solmetec.mkzhd.bean.task.UserDailyTasks;
import com.solmetec.mkzhd.business.user.UserManager;

import java.util.HashSet;
import java.util.Set;

public final class ReadRecorder {
    private final Context context;
    private final ComicBean comic;
    private String comicId;
    private ChapterInfo lastChapter;
    private ChapterPage lastPage;
    /**
     * Seconds since the epoch, set only when a session opens. Every read report in one session
     * carries the same start time.
     */
    private long startTime;
    /**
     * Distinct page ids seen in the current chapter, so a page viewed twice counts once in
     * image_count.
     */
    private final Set<String> readPageIds;

    public ReadRecorder(Context context, ComicBean comic) {
        this.context = context;
        this.comic = comic;
        this.readPageIds = new HashSet<>();
        this.comicId = comic.getComicId();
    }

    public void onPageRead(ChapterInfo chapterInfo, ChapterPage chapterPage) {
        // A null lastChapter means no session is open, either on first use or after finishReading.
        if (lastChapter == null) {
            lastChapter = chapterInfo;
            recordClick(chapterPage.getChapterIndex());
            resetStartTime();
            // The read log goes out for bought or free chapters, and for VIP chapters only when
            // the user is VIP. A priced, unbought chapter gets no log.
            if (chapterInfo.hasBought() || chapterInfo.getPrice() == 0) {
                uploadReadLog(chapterInfo);
            } else if (chapterInfo.isVip() && UserManager.getInstance().isVip()) {
                uploadReadLog(chapterInfo);
            }
            readPageIds.clear();
        } else if (!lastChapter.getChapterId().equals(chapterInfo.getChapterId())) {
            if (chapterInfo.hasBought() || chapterInfo.getPrice() == 0) {
                uploadReadLog(chapterInfo);
            } else if (chapterInfo.isVip() && UserManager.getInstance().isVip()) {
                uploadReadLog(chapterInfo);
            }
            recordRead(lastPage.getChapterIndex(), readPageIds.size());
            lastChapter = chapterInfo;
            readPageIds.clear();
        }
        // Added after any clear, so the page that opens a new chapter counts toward that chapter.
        readPageIds.add(chapterPage.getPageId());
        lastPage = chapterPage;
    }

    /**
     * Does nothing if no page arrived since the last finish. Otherwise it reports the open chapter
     * and resets state, so the next onPageRead starts a new session with a new click report and
     * start time.
     */
    public void finishReading() {
        if (lastPage != null) {
            recordRead(lastPage.getChapterIndex(), readPageIds.size());
            lastChapter = null;
            lastPage = null;
            readPageIds.clear();
        }
    }

    private void recordClick(int chapterIndex) {
        // The response is only logged, and only when debug logging is on. Errors are ignored, and
        // the subscription is not kept.
        RecordClient.getInstance(context).clickComic(comic.getComicId(), comic.getComicName(), String.valueOf(chapterIndex)).subscribeOn(Schedulers.io()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onResponse((RecordResponse) o);
            }

            public void onResponse(RecordResponse recordResponse) {
                if (DebugLog.isEnabled()) {
                    DebugLog.logDebug(String.format("recordResponse.code=%s", recordResponse.code));
                    DebugLog.logDebug(String.format("recordResponse.msg=%s", recordResponse.message));
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onError((Throwable) o);
            }

            // 上报失败时忽略
            public void onError(Throwable throwable) {
            }
        });
    }

    private void resetStartTime() {
        startTime = System.currentTimeMillis() / 1000L;
    }

    private void recordRead(int chapterIndex, int readPageCount) {
        // Taken in seconds at report time, matching the unit of startTime.
        long endTime = System.currentTimeMillis() / 1000L;
        RecordClient.getInstance(context).readComic(comic.getComicId(), comic.getComicName(), String.valueOf(chapterIndex), readPageCount, startTime, endTime).subscribeOn(Schedulers.io()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onResponse((RecordResponse) o);
            }

            public void onResponse(RecordResponse recordResponse) {
                if (DebugLog.isEnabled()) {
                    DebugLog.logDebug(String.format("recordResponse.code=%s", recordResponse.code));
                    DebugLog.logDebug(String.format("recordResponse.msg=%s", recordResponse.message));
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onError((Throwable) o);
            }

            public void onError(Throwable throwable) {
            }
        });
    }

    private void uploadReadLog(ChapterInfo chapterInfo) {
        String uid = UserManager.getInstance().getUid();
        String sign = UserManager.getInstance().getSign();
        // A missing uid is sent as "0" and a missing sign as an empty string.
        if (TextUtils.isEmpty(uid)) {
            uid = "0";
        }
        sign = TextUtils.isEmpty(sign) ? "" : sign;
        String isVip = chapterInfo.isVip() ? "1" : "0";
        ApiManager.getInstance(context).addChapterRead(uid, sign, this.comicId, chapterInfo.getChapterId(), isVip, chapterInfo.getPrice()).subscribeOn(Schedulers.io()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onResponse((RecordResponse) o);
            }

            public void onResponse(RecordResponse recordResponse) {
                // context must be a BaseRxActivity, otherwise this cast throws when a response
                // arrives.
                UserDailyTasks.checkTaskStatus((BaseRxActivity) context, UserDailyTasks.TaskType.READ);
                if (DebugLog.isEnabled()) {
                    DebugLog.logDebug(String.format("recordReadLogResponse.code=%s", recordResponse.code));
                    DebugLog.logDebug(String.format("recordReadLogResponse.msg=%s", recordResponse.message));
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onError((Throwable) o);
            }

            public void onError(Throwable throwable) {
            }
        });
    }
}
