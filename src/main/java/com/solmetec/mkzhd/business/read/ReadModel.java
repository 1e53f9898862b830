/*
 * Supplies the reader's data for one comic: chapter pages, chapter status, related comics, read
 * tickets, the chapter list, chapter purchases, the auto-buy flag and page unlocks. Page requests
 * first check CacheManager and only go to ApiManager when no chapter cache with status 50 exists;
 * pages from the network are stamped with the current read quality suffix and their chapter id.
 * Calls that act for the user pass the uid and sign from UserManager.
 */
package com.solmetec.mkzhd.business.read;

import android.content.Context;

import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.DebugLog;
import com.umeng.umzid.cache.NetworkUtil;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.CacheControlUtil;
import okhttp3.CacheControl;
import rx.Observable;
import rx.functions.Func1;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.bean.ChapterBuyResult;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.bean.ChapterPage;
import com.solmetec.mkzhd.bean.ChapterStatusInfo;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.task.ReadTicketListResult;
import com.solmetec.mkzhd.business.cache.data.CacheManager;
import com.solmetec.mkzhd.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkzhd.business.user.UserManager;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class ReadModel implements ReadContract.ReadApi {

    private Context context;

    private UserManager userManager;

    private String comicId;

    public ReadModel(Context context, String comicId) {
        this.context = context;
        this.comicId = comicId;
        userManager = UserManager.getInstance();
    }

    @Override
    public Observable<ChapterBuyResult> buyChapter(String bookId, int payType, boolean isAutoBuy, int chapterIdsLen) {
        // isAutoBuy is sent as the integer 1 or 0.
        return ApiManager.getInstance(context).addChapterBuy(userManager.getUid(),
                userManager.getSign(), comicId, bookId, payType, isAutoBuy ? 1 : 0, chapterIdsLen);
    }

    @Override
    public Observable<BaseResult> fetchBuyResult(boolean selected) {
        // Sends the selected flag as the string "1" or "0" to setComicAutoBuy for this comic.
        return ApiManager.getInstance(context).setComicAutoBuy(userManager.getUid(),
                userManager.getSign(), comicId, selected ? "1" : "0");
    }

    @Override
    public Observable<List<ChapterPage>> fetchChapterPages(final String chapterId) {
        DebugLog.logDebug("getFreePageList = " + chapterId);
        ChapterCacheInfo info = CacheManager.findChapterCache(comicId, chapterId);
        // A cached chapter only counts when its status is exactly 50; those pages are returned as
        // stored, without the quality suffix and chapter id stamping below.
        if (info != null && info.getStatus() == 50) {
            // 缓存状态为50时直接使用本地缓存的页面
            return Observable.just(CacheManager.getChapterPageInfos(info));
        }
        // The cache mode depends on Wi-Fi: on Wi-Fi the request carries a 10 ms cache directive
        // built by CacheControl.Builder; otherwise it uses CacheControlUtil.forceCache.
        final boolean netWorkWifi = NetworkUtil.isConnected(context);
        // OkHttp's builder converts the duration to whole seconds, so 10 ms becomes 0 and toString
        // yields the header value max-age=0.
        String cacheMode = new CacheControl.Builder().maxAge(10, TimeUnit.MILLISECONDS).build().toString();
        return ApiManager.getInstance(context).getChapterContent(comicId, chapterId, netWorkWifi ? cacheMode : CacheControlUtil.forceCache)
                .map(new Func1<List<ChapterPage>, List<ChapterPage>>() {
                    @Override
                    public List<ChapterPage> call(List<ChapterPage> pages) {
                        // An empty response is passed through unchanged.
                        if (!ListUtils.isEmpty(pages)) {
                            // The suffix is read when the response arrives, not when the request
                            // starts, so a quality changed in between is the one applied; every
                            // page gets the same suffix and the requested chapter id.
                            String urlSuffix = ReadPrefs.getReadQuality(context).getUrlSuffix();
                            for (ChapterPage page : pages) {
                                page.setImageQuality(urlSuffix);
                                page.setChapterId(chapterId);
                            }
                        }
                        return pages;
                    }
                });
    }

    @Override
    public Observable<ChapterStatusInfo> fetchChapterStatus(String chapterId) {
        return ApiManager.getInstance(context).getChapterInfo(comicId, chapterId);
    }

    /**
     * Same cache check and page stamping as fetchChapterPages, but always with CacheControlUtil.longTerm as the cache
     * mode, whatever the network type.
     */
    @Override
    public Observable<List<ChapterPage>> fetchChapterPages(final String chapterId, String mediaId) {
        ChapterCacheInfo info = CacheManager.findChapterCache(comicId, chapterId);
        if (info != null && info.getStatus() == 50) {
            // 缓存状态为50时直接使用本地缓存的页面
            return Observable.just(CacheManager.getChapterPageInfos(info));
        }
        return ApiManager.getInstance(context).getChapterContent(comicId, chapterId, CacheControlUtil.longTerm)
                .map(new Func1<List<ChapterPage>, List<ChapterPage>>() {
                    @Override
                    public List<ChapterPage> call(List<ChapterPage> pages) {
                        if (!ListUtils.isEmpty(pages)) {
                            String urlSuffix = ReadPrefs.getReadQuality(context).getUrlSuffix();
                            for (ChapterPage page : pages) {
                                page.setImageQuality(urlSuffix);
                                page.setChapterId(chapterId);
                            }
                        }
                        return pages;
                    }
                });
    }

    /**
     * Fixed request of the first page, 10 items, with cache mode CacheControlUtil.oneHour.
     */
    @Override
    public Observable<ComicBeanNoCountResult> fetchNoCountComics() {
        return ApiManager.getInstance(context).getRelatedComics(comicId, 1, 10, CacheControlUtil.oneHour);
    }

    @Override
    public Observable<ReadTicketListResult> getReadTicketList(final ComicBean bean) {
        //如果是免费漫画，直接返回空结果
        final Observable<ReadTicketListResult> emptyResult = Observable.fromCallable(new Callable<ReadTicketListResult>() {
            @Override
            public ReadTicketListResult call() throws Exception {
                return new ReadTicketListResult();
            }
        });
        // The coupon request is skipped when the price is "0", or when both the user and the comic
        // are VIP; a null bean always goes to the server. For example a comic priced "5" that is
        // not VIP still loads coupons for a VIP user.
        if (bean != null && ("0".contentEquals(bean.getPrice())
                || (UserManager.getInstance().isVip() && bean.isVip()))) {
            return emptyResult;
        }
        // Requests the first page of 10 coupons for this comic.
        return ApiManager.getInstance(context).getCoupons(userManager.getUid(),
                userManager.getSign(), 1, 10, comicId);
    }

    @Override
    public Observable<List<ChapterInfo>> getChapterList(boolean forceLoad, ComicBean comic) {
        Observable<List<ChapterInfo>> dataSource;
        String cacheControl = CacheControlUtil.longTerm;
        // forceLoad skips the local chapter list; without it the list from CacheManager is used
        // whenever it is non-empty, and ChapterLoader is called only as a fallback.
        if (forceLoad) {
            dataSource = ChapterLoader.loadChapters(context, comicId, cacheControl, comic);
        } else {
            List<ChapterInfo> infos = CacheManager.getChapterInfos(comicId);
            if (ListUtils.isEmpty(infos)) {
                dataSource = ChapterLoader.loadChapters(context, comicId, cacheControl, comic);
            } else {
                dataSource = Observable.just(infos);
            }
        }
        return dataSource;
    }

    @Override
    public void clearCache() {
        // Only resets this comic's buy status flag in ReadPrefs; no other cache is touched.
        ReadPrefs.setBuyStatus(context, comicId, false);
    }

    @Override
    public Observable<BaseResult> unlockPage(ChapterPage page, String couponId, String chapterId) {
        // The chapterId argument and the page's own chapter id are both sent, one before and one
        // after the coupon id.
        return ApiManager.getInstance(context).addChapterExchange(userManager.getUid(),
                userManager.getSign(), chapterId, couponId, page.getChapterId());
    }

}
