/*
 * Refreshes every locally cached comic against the server in the background and reconciles its
 * cached chapter records. refresh loads all cached comics and copies each comic's server change
 * time onto it. It then fetches the chapter list and the per-chapter sizes for the current cache
 * quality, attaches the sizes to the chapters, and passes each comic with its chapter list to
 * mergeChapters. mergeChapters deletes records for chapters the server no longer lists, resets
 * records whose change time moved, refreshes metadata on the rest, adds records for new chapters
 * and saves the comic. A preference counter records how many merges removed or reset anything;
 * getCleanCount reads it and resetCleanCount clears it.
 */
package com.solmetec.mkzhd.business.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.umeng.umzid.cache.Prefs;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.CacheControlUtil;
import android.support.v4.util.Pair;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.bean.ChapterSizeInfo;
import com.solmetec.mkzhd.bean.ComicDetailCount;
import com.solmetec.mkzhd.business.cache.data.CacheManager;
import com.solmetec.mkzhd.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkzhd.business.cache.data.ComicCacheBean;
import com.solmetec.mkzhd.business.read.ReadPrefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Synchronizes {@link ComicCacheBean} and {@link ChapterCacheInfo}'s latest updates with server.
 */
public final class ComicCacheUpdater {

    /**
     * Work runs on Schedulers.io(); each cached comic is checked against the server and
     * its chapter list merged. Any failure in the chain is swallowed, so nothing is merged for
     * that run.
     */
    public static void refresh(final Context context) {
        Observable.fromCallable(new Callable<List<ComicCacheBean>>() {
            @Override
            public List<ComicCacheBean> call() throws Exception {
                return CacheManager.getAllComicCaches();
            }
        }).flatMap(new Func1<List<ComicCacheBean>, Observable<ComicCacheBean>>() {
            @Override
            public Observable<ComicCacheBean> call(List<ComicCacheBean> comicCacheBeen) {
                return Observable.from(comicCacheBeen);
            }
        }).flatMap(new Func1<ComicCacheBean, Observable<ComicCacheBean>>() {
            @Override
            public Observable<ComicCacheBean> call(final ComicCacheBean bean) {
                // Mutates and returns the same bean. In both branches its change time ends up
                // equal to the server's, and it is persisted later when mergeChapters reaches
                // saveComicCache.
                return ApiManager.getInstance(context).getDetailCount(bean.getComicId()).map(new Func1<ComicDetailCount, ComicCacheBean>() {
                    @Override
                    public ComicCacheBean call(ComicDetailCount count) {
                        ComicCacheBean newBean = bean;
                        if (count.getChangeTime() != 0 && bean.getChangeTime() == count.getChangeTime())
                            return newBean;
                        newBean.setChangeTime(count.getChangeTime());
                        return newBean;
                    }
                });
            }
        }).flatMap(new Func1<ComicCacheBean, Observable<Pair<ComicCacheBean, List<ChapterInfo>>>>() {
            @Override
            public Observable<Pair<ComicCacheBean, List<ChapterInfo>>> call(final ComicCacheBean bean) {
                // Sizes are stored on each chapter under this quality suffix, which matches the
                // width that fetchChapterSizes derives from the same preference.
                final String qualitySegment = ReadPrefs.getCacheQuality(context).getUrlSuffix();
                return Observable.zip(fetchChapterSizes(context, bean.getComicId()),
                        ApiManager.getInstance(context).getChapters(bean.getComicId(), CacheControlUtil.netCacheDefault),
                        new Func2<List<ChapterSizeInfo>, List<ChapterInfo>, List<ChapterInfo>>() {
                            @Override
                            public List<ChapterInfo> call(List<ChapterSizeInfo> chapterSizes, List<ChapterInfo> chapters) {
                                // Matches sizes to chapters by chapter id with a nested scan.
                                // Chapters with no size entry are returned without one, and a size
                                // whose id matches no chapter is dropped.
                                for (ChapterSizeInfo sizeInfo : chapterSizes) {
                                    for (ChapterInfo chapter : chapters) {
                                        if (chapter.getChapterId().equals(sizeInfo.getChapterId())) {
                                            chapter.setChapterSizeInfo(qualitySegment, sizeInfo.getSize());
                                        }
                                    }
                                }
                                return chapters;
                            }
                        })
                        .map(new Func1<List<ChapterInfo>, Pair<ComicCacheBean, List<ChapterInfo>>>() {
                            @Override
                            public Pair<ComicCacheBean, List<ChapterInfo>> call(List<ChapterInfo> chapterInfos) {
                                return new Pair<>(bean, chapterInfos);
                            }
                        });
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<Pair<ComicCacheBean, List<ChapterInfo>>>() {
            @Override
            public void call(Pair<ComicCacheBean, List<ChapterInfo>> bean) {
                mergeChapters(context, bean.first, bean.second);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // errors are ignored
            }
        });
    }

    /**
     * Maps the cache quality suffix to the minimum width the sizes request takes: 800, 1000 or
     * 1200, with 800 for any other suffix.
     */
    private static Observable<List<ChapterSizeInfo>> fetchChapterSizes(Context context, String comicId) {
        String rawMinWidth;
        String qualitySegment = ReadPrefs.getCacheQuality(context).getUrlSuffix();
        switch (qualitySegment) {
            case "!page-800-x":
                rawMinWidth = "800";
                break;
            case "!page-1000-x":
                rawMinWidth = "1000";
                break;
            case "!page-1200-x":
                rawMinWidth = "1200";
                break;
            default:
                rawMinWidth = "800";
                break;
        }
        return ApiManager.getInstance(context).getChapterSizes(comicId, rawMinWidth, CacheControlUtil.netCacheDefault);
    }

    private static void mergeChapters(Context context, ComicCacheBean comicCacheBean, List<ChapterInfo> newChapters) {
        List<ChapterCacheInfo> oldCaches = CacheManager.getChapterCachesForComic(comicCacheBean);
        // An empty server list returns before anything is deleted, so an empty response never
        // wipes cached chapters. A comic with no chapter records is neither merged nor saved.
        if (oldCaches == null || oldCaches.isEmpty() || newChapters.isEmpty())
            return;

        boolean changed = false; // whether any cached chapter was removed or reset

        // Indexed by chapter id; a duplicate id keeps the last entry. Entries are removed as old
        // records match, so what remains afterwards is the set of chapters with no cached record.
        Map<String, ChapterInfo> newChapterMap = new HashMap<>();
        for (ChapterInfo bean : newChapters) {
            newChapterMap.put(bean.getChapterId(), bean);
        }

        for (ChapterCacheInfo oldCache : oldCaches) {
            ChapterInfo newChapter = newChapterMap.remove(oldCache.getChapterId());
            if (newChapter == null) {
                // didn't find, deleted.
                CacheManager.deleteChapterPages(oldCache);
                CacheManager.deleteChapterCache(oldCache);
                if (TextUtils.equals(oldCache.getChapterId(), comicCacheBean.getLastReadChapterId())) {
                    // clear comic's last read chapter.
                    comicCacheBean.setLastReadChapterId("");
                    comicCacheBean.setLastReadChapterTitle("");

                    ReadPrefs.removeHistoryComic(context, comicCacheBean.getComicId());
                }
                // Status 50 counts toward the comic's cached-chapter total and any nonzero status
                // toward its total chapter count, so both counters drop along with the record. A
                // status-0 record changes neither.
                if (oldCache.getStatus() == 50) {
                    comicCacheBean.setCachedChapter(comicCacheBean.getCachedChapter() - 1);
                }
                if (oldCache.getStatus() != 0) {
                    comicCacheBean.setTotalChapter(comicCacheBean.getTotalChapter() - 1);
                }
                changed = true;
                continue;
            }

            // Example: an old record with change time 0 and 20 pages, against a server chapter
            // with 20 pages, just adopts the server time and keeps its pages. With 18 pages it
            // falls to the next check and is reset, unless the server time is also 0.
            if (oldCache.getChangeTime() == 0 && oldCache.getPageSize() == newChapter.getPageSize()) {
                // no change time yet but same page count: treat as unchanged.
                oldCache.setChangeTime(newChapter.getChangeTime());
            } else if (oldCache.getChangeTime() != newChapter.getChangeTime()) {
                // find, but updated: it must be cached again.
                if (TextUtils.equals(oldCache.getChapterId(), comicCacheBean.getLastReadChapterId())) {
                    comicCacheBean.setLastReadChapterId("");
                    comicCacheBean.setLastReadChapterTitle("");

                    ReadPrefs.removeHistoryComic(context, comicCacheBean.getComicId());
                }
                if (oldCache.getStatus() == 50) {
                    comicCacheBean.setCachedChapter(comicCacheBean.getCachedChapter() - 1);
                }
                if (oldCache.getStatus() != 0) {
                    comicCacheBean.setTotalChapter(comicCacheBean.getTotalChapter() - 1);
                }
                // The record returns to status 0 with no cached pages, the same state the
                // adapter's selectAll can pick again. The counters were decremented above because
                // status 0 is not counted.
                oldCache.setChangeTime(newChapter.getChangeTime());
                CacheManager.deleteChapterPages(oldCache);
                oldCache.setCachedPage(0);
                oldCache.setStatus(0);
                changed = true;
            }

            // Purchase and VIP flags are only ever set here, never cleared. The other fields are
            // overwritten from the server on every merge.
            if (newChapter.hasBought()) {
                oldCache.setHasBought();
            }
            oldCache.setNumber(newChapter.getNumber());
            oldCache.setSort(newChapter.getSort());
            oldCache.setReadCount(newChapter.getReadCount());
            oldCache.setStartTime(newChapter.getStartTime());
            oldCache.setPrice(newChapter.getPrice());
            oldCache.setTitleAlias(newChapter.getShowNumber());
            oldCache.setTitle(newChapter.getTitle());
            oldCache.setCover(newChapter.getCover());
            if (newChapter.isVip()) {
                oldCache.setIsVip("1");
            }
            CacheManager.saveChapterCache(oldCache);
        }

        // New chapters take their uid, comic id and image quality from the first old record; the
        // early return above guarantees that record exists.
        ChapterCacheInfo other = oldCaches.get(0);
        for (String key : newChapterMap.keySet()) {
            ChapterInfo chapter = newChapterMap.get(key);
            CacheManager.saveChapterCache(ChapterCacheInfo.create(other.getUid(), other.getComicId(), chapter, other.getImageQuality()));
        }
        CacheManager.saveComicCache(comicCacheBean);
        // Incremented at most once per merged comic, however many of its chapters were removed or
        // reset.
        if (changed) {
            // Count refreshes that removed or reset cached chapters
            SharedPreferences sharedPreferences = Prefs.getPreferences(context);
            int count = sharedPreferences.getInt("cache_comic_clean_count", 0) + 1;
            sharedPreferences.edit().putInt("cache_comic_clean_count", count).apply();
        }
    }

    /**
     * Get the number of refreshes that removed or reset cached chapters
     *
     * @param context context.
     * @return the count.
     */
    public static int getCleanCount(Context context) {
        return Prefs.getPreferences(context).getInt("cache_comic_clean_count", 0);
    }

    /**
     * Removing the key makes getCleanCount return its default of 0.
     */
    public static void resetCleanCount(Context context) {
        Prefs.getPreferences(context).edit().remove("cache_comic_clean_count").apply();
    }
}
