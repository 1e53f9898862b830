/*
 * Static helpers over the session from MkzDatabase for cached comics, their chapter records and
 * their page records. Deleting a comic cascades in a fixed order: cover image, comic row, each
 * chapter's page images and rows, then the chapter rows, with image files removed through
 * SafeDiskCache instance 2. Chapter saves reuse an existing row id so that a chapter is not stored
 * twice. Bulk deletes run as SQL and then clear every identity scope. syncChapterCaches loads each
 * cached comic's chapter list on the io scheduler and feeds it to markBoughtChapters, which sets
 * the bought flag on cached chapters the server reports as bought.
 */
package com.solmetec.mkzhd.business.cache.data;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;
import com.umeng.umzid.cache.SafeDiskCache;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.PageImageLoader;
import com.umeng.umzid.cache.CacheControlUtil;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.bean.ChapterPage;
import com.solmetec.mkzhd.business.read.ChapterLoader;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.data.MkzDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 管理所有与数据库存储相关的业务逻辑
 */
public final class CacheManager {

    /**
     * 判断是否存在漫画缓存
     */
    public static boolean hasComicCache() {
        // Loads every comic cache row only to test whether the list is empty; ListUtils.isEmpty
        // decides the answer.
        return !ListUtils.isEmpty(MkzDatabase.getDaoSession().getComicCacheBeanDao().queryBuilder()
                .list());
    }

    public static List<ComicCacheBean> getAllComicCaches() {
        // Newest first by CacheTime; an empty table gives an empty list.
        return MkzDatabase.getDaoSession().getComicCacheBeanDao().queryBuilder().orderDesc(ComicCacheBeanDao.Properties.CacheTime).build().list();
    }

    public static List<ComicCacheBean> getRecentComicCaches() {
        QueryBuilder<ComicCacheBean> builder = MkzDatabase.getDaoSession().getComicCacheBeanDao().queryBuilder();
        // Leaves out rows whose CacheStatus equals 40, then sorts the rest newest first by
        // CacheTime.
        builder.where(ComicCacheBeanDao.Properties.CacheStatus.notEq(40), new WhereCondition[0]);
        builder.orderDesc(ComicCacheBeanDao.Properties.CacheTime);
        return builder.list();
    }

    public static ComicCacheBean queryComicCache(String comicId) {
        List<ComicCacheBean> list = MkzDatabase.getDaoSession().getComicCacheBeanDao().queryBuilder()
                .where(ComicCacheBeanDao.Properties.ComicId.eq(comicId), new WhereCondition[0]).list();
        // If several rows share the comicId, the first one the query returns is used; no match
        // gives null.
        return list.isEmpty() ? null : list.get(0);
    }

    public static boolean updateReadProgress(ComicBean comic,
                                             ChapterInfo chapter,
                                             String chapterNum,
                                             long readTimes) {
        //更新某本漫画的缓存表阅读进度

        ComicCacheBean comicCache = CacheManager.queryComicCache(comic.getComicId());
        // Returns false without writing when the comic has no cache row, so progress is kept only
        // for comics that are already cached.
        if (comicCache == null) {
            return false;
        }
        comicCache.setLastReadChapterId(chapter.getChapterId());
        // The last-read chapter title is filled from the chapter's show number, not from its
        // title.
        comicCache.setLastReadChapterTitle(chapter.getShowNumber());

        comicCache.setChapterNum(chapterNum);
        comicCache.setReadTime(readTimes);

        return CacheManager.saveComicCache(comicCache);
    }

    public static boolean saveComicCache(ComicCacheBean comicCache) {
        boolean success = true;
        ComicCacheBeanDao dao = MkzDatabase.getDaoSession().getComicCacheBeanDao();
        try {
            // insertOrReplace overwrites the row with the same primary key, or inserts a new row
            // when there is none. Only SQLiteException is turned into false; any other exception
            // reaches the caller.
            dao.insertOrReplace(comicCache);
        } catch (SQLiteException e) {
            success = false;
        }
        return success;
    }

    public static ComicCacheBean getComicCache(String comicId) {
        QueryBuilder<ComicCacheBean> builder = MkzDatabase.getDaoSession().getComicCacheBeanDao().queryBuilder();
        builder.where(ComicCacheBeanDao.Properties.ComicId.eq(comicId), new WhereCondition[0]);
        List<ComicCacheBean> list = builder.list();
        // Same query as queryComicCache, with an extra null check on the result list.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * 删除漫画缓存(包括漫画缓存信息、缓存章节、图片文件)
     */
    public static void deleteComicCache(ComicCacheBean comicCache) {
        //删除封面图片
        String url = PageImageLoader.appendSuffixForUrl(comicCache.getCover(), "!cover-200-x");
        // The cover URL is rebuilt with the "!cover-200-x" suffix so that the Glide key matches
        // the cached cover file. If instance 2 of the disk cache cannot be found, the file is left
        // and the database rows are still deleted.
        SafeDiskCache diskCache = SafeDiskCache.findInstance(2);
        if (diskCache != null) {
            diskCache.delete(new GlideUrl(url));
        }

        //删除漫画缓存信息
        MkzDatabase.getDaoSession().getComicCacheBeanDao().delete(comicCache);
        //删除章节图片缓存
        List<ChapterCacheInfo> infoList = getChapterCachesForComic(comicCache);
        if (infoList != null) {
            for (ChapterCacheInfo cacheInfo : infoList) {
                deleteChapterPages(cacheInfo);
            }
        }
        //删除章节缓存信息
        deleteChapterCaches(comicCache);
    }

    public static void markChapterBought(String comicId,
                                         String chapterId) {
        ChapterCacheInfo cache = CacheManager.findChapterCache(comicId, chapterId);
        // A missing chapter row makes this a no-op; saveChapterCache writes the flag back onto the
        // existing row.
        if (cache != null) {
            cache.setHasBought();
            CacheManager.saveChapterCache(cache);
        }
    }

    // region 漫画章节缓存信息相关

    /**
     * 加载某漫画的章节缓存记录列表（已排序）
     */
    public static List<ChapterCacheInfo> getChapterCaches(String comicId) {
        // A null or empty comicId returns Collections.emptyList(), which is immutable, so callers
        // must not add to the result.
        if (TextUtils.isEmpty(comicId)) {
            return Collections.emptyList();
        }
        QueryBuilder<ChapterCacheInfo> builder = MkzDatabase.getDaoSession().getChapterCacheInfoDao().queryBuilder();
        builder.where(ChapterCacheInfoDao.Properties.comicId.eq(comicId), new WhereCondition[0]);
        // Sorted by number, then by sort, then by chapterId, all ascending. For example, two
        // chapters with number 5 are ordered by their sort values, and chapterId decides only when
        // those are equal too.
        builder.orderAsc(ChapterCacheInfoDao.Properties.number).orderAsc(ChapterCacheInfoDao.Properties.sort).orderAsc(ChapterCacheInfoDao.Properties.chapterId);
        return builder.list();
    }

    public static List<ChapterInfo> getChapterInfos(String comicId) {
        List<ChapterCacheInfo> cacheList = getChapterCaches(comicId);
        return toChapterInfos(cacheList);
    }

    /**
     * Builds a new ChapterInfo for each cache row and keeps the input order. An empty input gives
     * an empty mutable list.
     */
    private static List<ChapterInfo> toChapterInfos(List<ChapterCacheInfo> cacheList) {
        List<ChapterInfo> list = new ArrayList<>();
        for (ChapterCacheInfo cache : cacheList) {
            ChapterInfo info = new ChapterInfo();
            info.setChapterId(cache.getChapterId());
            info.setNumber(cache.getNumber());
            info.setSort(cache.getSort());
            info.setTitle(cache.getTitle());
            info.setTitleAlias(cache.getTitleAlias());
            info.setCover(cache.getCover());
            info.setIsVip(cache.getIsVip());
            info.setPrice(cache.getPrice());
            info.setReadCount(cache.getReadCount());
            info.setStartTime(cache.getStartTime());
            info.setIsTheater(cache.getIsTheater());
            info.setBuyStatus(cache.getBuyStatus());
            info.setRead(cache.isRead());
            list.add(info);
        }
        return list;
    }

    public static List<ChapterCacheInfo> loadChapterCaches(ComicCacheBean comicCache) {
        QueryBuilder<ChapterCacheInfo> builder = MkzDatabase.getDaoSession().getChapterCacheInfoDao().queryBuilder();
        builder.where(ChapterCacheInfoDao.Properties.comicId.eq(comicCache.getComicId()),
                ChapterCacheInfoDao.Properties.cacheStatus.notEq(0));
        builder.orderAsc(ChapterCacheInfoDao.Properties.number).orderAsc(ChapterCacheInfoDao.Properties.sort).orderAsc(ChapterCacheInfoDao.Properties.chapterId);
        return builder.list();
    }

    public static List<ChapterCacheInfo> getChapterCachesForComic(ComicCacheBean comicCache) {
        return getChapterCaches(comicCache.getComicId());
    }

    public static ChapterCacheInfo getChapterCache(ComicCacheBean comicCache, String chapterId) {
        return findChapterCache(comicCache.getComicId(), chapterId);
    }

    /**
     * Returns the first row matching both comicId and chapterId, or null when none matches.
     */
    public static ChapterCacheInfo findChapterCache(String comicId, String chapterId) {
        QueryBuilder<ChapterCacheInfo> builder = MkzDatabase.getDaoSession().getChapterCacheInfoDao().queryBuilder();
        builder.where(ChapterCacheInfoDao.Properties.comicId.eq(comicId),
                ChapterCacheInfoDao.Properties.chapterId.eq(chapterId));
        List<ChapterCacheInfo> list = builder.list();
        return ListUtils.isEmpty(list) ? null : list.get(0);
    }

    public static boolean saveChapterCache(ChapterCacheInfo chapterCache) {
        // A chapter object without an id takes the id of the stored row for the same comic and
        // chapter, so insertOrReplace overwrites that row. For example, re-saving comic 7, chapter
        // 3 with a null id replaces row 42 instead of adding a second row for chapter 3.
        if (chapterCache.getId() == null) {
            ChapterCacheInfo savedChapter = findChapterCache(chapterCache.getComicId(), chapterCache.getChapterId());
            if (savedChapter != null) {
                chapterCache.setId(savedChapter.getId());
            }
        }
        boolean success = true;
        ChapterCacheInfoDao dao = MkzDatabase.getDaoSession().getChapterCacheInfoDao();
        try {
            dao.insertOrReplace(chapterCache);
        } catch (SQLiteException e) {
            success = false;
        }
        return success;
    }

    public static boolean saveChapterCaches(List<ChapterCacheInfo> chapterCacheList) {
        ChapterCacheInfoDao dao = MkzDatabase.getDaoSession().getChapterCacheInfoDao();
        boolean success = false;
        try {
            // The whole list is written in one transaction. Unlike saveChapterCache, no existing
            // ids are looked up, so only entities that already carry an id replace stored rows.
            dao.insertOrReplaceInTx(chapterCacheList);
            success = true;
        } catch (SQLiteException e) {
            success = false;
        }
        return success;
    }

    public static void deleteChapterCaches(ComicCacheBean comicCache) {
        CacheDaoSession daoSession = MkzDatabase.getDaoSession();
        QueryBuilder<ChapterCacheInfo> builder = daoSession.getChapterCacheInfoDao().queryBuilder();
        builder.where(ChapterCacheInfoDao.Properties.comicId.eq(comicCache.getComicId()), new WhereCondition[0]);
        // Deletes the comic's chapter rows with one SQL statement. Entities already held in
        // identity scopes are not detached, which is why every session cache is cleared right
        // after.
        builder.buildDelete().executeDeleteWithoutDetachingEntities();
        daoSession.clearAllDaoCaches();
    }

    public static void deleteChapterCache(ChapterCacheInfo chapterCache) {
        // Deletes by the entity's key, so the object must carry the stored id.
        MkzDatabase.getDaoSession().getChapterCacheInfoDao().delete(chapterCache);
    }

    // endregion

    // region 漫画章节图片缓存信息相关

    public static void deleteChapterPages(ChapterCacheInfo chapter) {
        // Page rows are read first, because their image URLs are needed to remove the files before
        // the rows are deleted.
        List<ChapterCachePage> pageList = getChapterPages(chapter);
        SafeDiskCache diskCache = SafeDiskCache.findInstance(2);
        if (pageList != null && diskCache != null) {
            for (ChapterCachePage page : pageList) {
                // Each page's URL gets its own image-quality suffix so that it matches the key the
                // image was cached under.
                String url = PageImageLoader.appendSuffixForUrl(page.getImage(), page.getImageQuality());
                diskCache.delete(new GlideUrl(url));
            }
        }
        CacheDaoSession daoSession = MkzDatabase.getDaoSession();
        QueryBuilder<ChapterCachePage> builder = daoSession.getChapterCachePageDao().queryBuilder();
        builder.where(ChapterCachePageDao.Properties.comicIdProperty.eq(chapter.getComicId()),
                ChapterCachePageDao.Properties.chapterIdProperty.eq(chapter.getChapterId()));
        // Bulk SQL delete of the chapter's page rows. As in deleteChapterCaches, the identity
        // scopes are cleared afterwards so that no deleted page is served from them.
        builder.buildDelete().executeDeleteWithoutDetachingEntities();
        daoSession.clearAllDaoCaches();
    }

    public static List<ChapterCachePage> getChapterPages(ChapterCacheInfo chapter) {
        return loadChapterPages(chapter.getComicId(), chapter.getChapterId());
    }

    public static List<ChapterCachePage> loadChapterPages(String comicId, String chapterId) {
        QueryBuilder<ChapterCachePage> builder = MkzDatabase.getDaoSession().getChapterCachePageDao().queryBuilder();
        builder.where(ChapterCachePageDao.Properties.comicIdProperty.eq(comicId),
                ChapterCachePageDao.Properties.chapterIdProperty.eq(chapterId));
        // Pages come back in ascending pageId order, which fixes their order in
        // toChapterPageInfos.
        builder.orderAsc(ChapterCachePageDao.Properties.pageIdProperty);
        return builder.list();
    }

    public static List<ChapterPage> getChapterPageInfos(ChapterCacheInfo chapter) {
        List<ChapterCachePage> cachePageList = getChapterPages(chapter);
        return toChapterPageInfos(cachePageList);
    }

    /**
     * Copies only pageId, image and imageQuality into each ChapterPage, keeping the query order.
     */
    private static List<ChapterPage> toChapterPageInfos(List<ChapterCachePage> cachePageList) {
        List<ChapterPage> pageList = new ArrayList<>();
        for (ChapterCachePage cachePage : cachePageList) {
            ChapterPage page = new ChapterPage();
            page.setPageId(cachePage.getPageId());
            page.setImage(cachePage.getImage());
            page.setImageQuality(cachePage.getImageQuality());
            pageList.add(page);
        }
        return pageList;
    }

    public static boolean saveChapterPage(ChapterCachePage page) {
        ChapterCachePageDao dao = MkzDatabase.getDaoSession().getChapterCachePageDao();
        try {
            // A plain insert: an SQLiteException from it, such as a constraint failure, makes the
            // method return false.
            dao.insert(page);
        } catch (SQLiteException e) {
            return false;
        }
        return true;

    }

    public static boolean saveChapterPages(List<ChapterCachePage> pageList) {
        ChapterCachePageDao dao = MkzDatabase.getDaoSession().getChapterCachePageDao();
        boolean success = false;
        try {
            // Saves all pages in one transaction. An SQLiteException makes it return false, and
            // greenDAO ends the transaction without committing.
            dao.insertOrReplaceInTx(pageList);
            success = true;
        } catch (SQLiteException e) {
            success = false;
        }
        return success;
    }

    // endregion

    /**
     * 更新已缓存章节是否已购买信息
     */
    public static void syncChapterCaches(final Context context) {
        //未登录不执行
        if (UserManager.getInstance().isLoggedOut()) {
            return;
        }

        List<ComicCacheBean> caches = getAllComicCaches();
        if (caches == null || caches.isEmpty()) {
            return;
        }
        for (final ComicCacheBean cache : caches) {
            // Each cached comic gets its own independent load, subscribed on the io scheduler, so
            // these requests can overlap and the caller does not wait for them.
            ChapterLoader.loadChapters(context, cache.getComicId(), CacheControlUtil.netCacheDefault,
                    null).subscribeOn(Schedulers.io()).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    // The emitted object is cast to a chapter list, so the loader must emit
                    // List<ChapterInfo> or the cast throws.
                    onChaptersLoaded((List<ChapterInfo>) o);
                }

                public void onChaptersLoaded(List<ChapterInfo> chapterList) {
                    markBoughtChapters(cache.getComicId(), chapterList);
                }
            }, new Action1() {
                @Override
                public void call(Object o) {
                    onLoadError((Throwable) o);
                }

                // Load failures are dropped on purpose, so one comic's error leaves the other
                // comics' syncs untouched.
                public void onLoadError(Throwable error) {
                }
            });
        }
    }

    /**
     * 同步已经购买缓存章节的购买信息（添加已购买标记）
     */
    public static void markBoughtChapters(String comicId, List<ChapterInfo> chapterList) {
        if (chapterList == null || chapterList.isEmpty()) {
            return;
        }
        List<ChapterCacheInfo> caches = getChapterCaches(comicId);
        if (caches == null || caches.isEmpty()) {
            return;
        }
        // Collects the ids of chapters the server marks as bought; when none are bought, nothing
        // is written.
        Set<String> bought = new HashSet<>();
        for (ChapterInfo chapter : chapterList) {
            if (chapter.hasBought()) {
                bought.add(chapter.getChapterId());
            }
        }
        if (bought.isEmpty()) {
            return;
        }
        // Only cached chapters that are bought but not yet flagged are saved. For example, if the
        // server reports A and B as bought and the cache holds A (flagged), B and C, only B is
        // written.
        for (ChapterCacheInfo cache : caches) {
            if (bought.contains(cache.getChapterId())) {
                if (!cache.hasBought()) {
                    cache.setHasBought();
                    saveChapterCache(cache);
                }
            }
        }
    }
}
