/*
 * Declares the four interfaces where the reader's screen, its logic and its data meet: ReadApi
 * supplies chapters, pages, purchase and ticket results as RxJava Observables. ReadView is the set
 * of screen operations a presenter may call, ReadRecord receives reading events, and ReadPresenter
 * is what the screen drives with taps, volume keys and chapter navigation. No behaviour lives
 * here; each implementation decides threading, caching and error handling.
 */
package com.solmetec.mkzhd.business.read;

import android.app.Dialog;
import android.content.Context;

import rx.Observable;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.bean.ChapterBuyResult;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.bean.ChapterPage;
import com.solmetec.mkzhd.bean.ChapterStatusInfo;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.task.ReadTicketListResult;

import java.util.List;

/**
 * 阅读功能的 MVP
 *
 */

public interface ReadContract {

    /**
     * Data access for the reader; every asynchronous result is returned as an Observable stream.
     */
    interface ReadApi {
        Observable<List<ChapterPage>> fetchChapterPages(String chapterId);

        Observable<List<ChapterInfo>> getChapterList(boolean fromCache, ComicBean comicInfo);

        Observable<BaseResult> fetchBuyResult(boolean isDownload);

        Observable<ChapterStatusInfo> fetchChapterStatus(String chapterId);

        Observable<ReadTicketListResult> getReadTicketList(ComicBean comicInfo);

        Observable<ComicBeanNoCountResult> fetchNoCountComics();

        /**
         * Same as fetchChapterPages(String) but with a caller-chosen cache-control string.
         */
        Observable<List<ChapterPage>> fetchChapterPages(String chapterId, String cacheControl);

        Observable<ChapterBuyResult> buyChapter(String comicId, int vipType, boolean isMonthTicketPay, int buyCount);

        Observable<BaseResult> unlockPage(ChapterPage page, String couponId, String comicId);

        /**
         * 清除缓存
         */
        void clearCache();
    }

    /**
     * Each method here is something a presenter can ask of the screen; isFinishing and getContext2
     * let it check the screen and obtain a Context through this interface alone.
     */
    interface ReadView {
        void dismissDialog(Dialog dialog);

        Dialog showDialog(String message);

        void showMessage(String message);

        /**
         * Takes the same parameter types as ReadPresenter.displayPages, a page list and an int, so
         * a presenter can pass its arguments straight through.
         */
        void displayPages(List<ChapterPage> pageList, int initPage);

        /**
         * append adds the pages after the current ones, otherwise they go before them; reverse
         * leaves the visible position untouched.
         */
        void showPages(List<ChapterPage> pageList, boolean append, boolean reverse);

        void showPagesAt(int position, List<ChapterPage> data, int offset);

        void showPagesAt(int position, List<ChapterPage> data);

        void toggleMenu();

        void setMenuVisible(boolean visible);

        boolean isMenuVisible();

        void scrollBy(int distance);

        void scrollToNextPage();

        void scrollToPreviousPage();

        /**
         * Matches ReadPresenter.setHorizontalMode's parameter types: a boolean, the page list and
         * an int.
         */
        void setHorizontalMode(boolean horizontal, List<ChapterPage> pageList, int initPage);

        <T> Observable.Transformer<T, T> bindToLifecycle();

        void showLoading();

        void hideLoading();

        /**
         * 0 loading, 1 content, 3 error.
         */
        void showState(int state);

        void refreshView();

        void refreshGoldBalance();

        void toggleNextLoading();

        void togglePreviousLoading();

        void showNextLoading();

        void showPurchaseHint();

        /**
         * Has the signature of Activity.isFinishing, so an Activity that implements this interface
         * already satisfies it.
         */
        boolean isFinishing();

        Context getContext2();
    }

    /**
     * Told of every chapter whose pages are requested.
     */
    interface ReadRecord {
        /**
         * Receives the comic id together with the chapter id, so one listener can serve several
         * comics.
         */
        void onChapterRead(String comicId, String chapterId);
    }

    /**
     * Mixes commands, such as openChapter or buyAndLoadChapter, with state getters the view reads
     * back, such as getCurrentPage, isAutoBuy and getGoldBalance.
     */
    interface ReadPresenter {
        ReadState getDataSource();

        /**
         * The presenter holds one ReadRecord, which setReadRecord replaces.
         */
        ReadRecord getReadRecord();

        void setReadRecord(ReadRecord readRecord);

        void initialize();

        int getScreenWidth();

        int getScreenHeight();

        void setCurrentChapter(ChapterInfo chapterInfo);

        void setCurrentPage(ChapterPage chapPage);

        ChapterPage getCurrentPage();

        ChapterInfo getCurrentChapter();

        List<ChapterInfo> getChapterList();

        boolean isAutoBuy();

        boolean isReversed();

        long getGoldBalance();

        List<ComicBean> getRecommendComics();

        /**
         * 切换菜单
         */
        void toggleMenu();

        /**
         * openChapter takes an int position while setCurrentChapter takes a ChapterInfo, so
         * callers can choose by index or by object.
         */
        void openChapter(int position);

        /**
         * 继续阅读
         */
        void resumeReading(String comicId);

        /**
         * 处理点击
         */
        void onTap(float x, float y);

        void displayPages(List<ChapterPage> pageList, int resumePage);

        /**
         * 重新加载本章节
         */
        void reloadChaptersAndOpen(int resumePage);

        /**
         * 上一章
         */
        void reloadPreviousChapter();

        /**
         * 切换横向模式
         */
        void setHorizontalMode(boolean changeValue, List<ChapterPage> newData, int currentItem);

        /**
         * 刷新显示
         */
        void refreshView();

        /**
         * 重置状态
         */
        void resetState();

        /**
         * 是否有下一章
         */
        boolean hasNextChapter();

        /**
         * 是否有上一章
         */
        boolean hasPreviousChapter();

        /**
         * 下一章
         */
        void goToNextChapter(boolean resumeRead);

        /**
         * 上一章
         */
        void goToPreviousChapter(boolean resumeRead);

        /**
         * 预加载下一章
         */
        void preloadNextImages();

        /**
         * 预加载上一章
         */
        void preloadPreviousImages();

        /**
         * 购买并加载章节
         */
        void buyAndLoadChapter(boolean autoBuy, int chapterGold, int monthTicket, int giftTicket);

        /**
         * 使用阅读券
         */
        void useReadTicket(ChapterPage currentPage, int resultType);

        /**
         * 是否横向模式
         */
        boolean isHorizontalMode();

        /**
         * 按键音量键
         */
        void onVolumeKey(boolean isUp);
    }
}
