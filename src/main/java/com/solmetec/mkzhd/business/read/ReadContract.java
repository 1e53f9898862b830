package com.solmetec.mkzhd.business.read;

import android.app.Dialog;
import android.content.Context;

import com.umeng.umzid.cache.ahq;
import com.umeng.umzid.cache.asq;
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
     * Data access for the reader; every asynchronous result is returned as an asq stream.
     */
    interface ReadApi {
        asq<List<ChapterPage>> fetchChapterPages(String chapterId);

        asq<List<ChapterInfo>> fetchChapters(boolean fromCache, ComicBean comicInfo);

        /**
         * isDownload selects which purchase flow the result belongs to.
         */
        asq<BaseResult> fetchBuyResult(boolean isDownload);

        asq<ChapterStatusInfo> fetchChapterStatus(String chapterId);

        asq<ReadTicketListResult> fetchReadTickets(ComicBean comicInfo);

        asq<ComicBeanNoCountResult> fetchNoCountComics();

        asq<List<ChapterPage>> fetchChapterPagesById(String chapterId, String chapterList);

        /**
         * vipType, isMonthTicketPay and buyCount are passed through as the purchase parameters.
         */
        asq<ChapterBuyResult> buyChapter(String comicId, int vipType, boolean isMonthTicketPay, int buyCount);

        asq<BaseResult> submitChapterPage(ChapterPage page, String comicId, String chapterId);

        /**
         * 清除缓存
         */
        void clearCache();
    }

    /**
     * The view side of the reader; the presenter drives it only through these calls.
     */
    interface ReadView {
        void dismissDialog(Dialog dialog);

        Dialog showDialog(String message);

        void showToast(String message);

        void displayPages(List<ChapterPage> pageList, int initPage);

        void showPageList(List<ChapterPage> pageList, boolean reversed, boolean skipMode);

        void updateProgress(int offset);

        void updatePageNumber(int num);

        void showPages(int position, List<ChapterPage> data);

        void showPagesAt(int position, List<ChapterPage> data, int offset);

        void clearPages();

        void hideMenu();

        void refreshMenu();

        <T> asq.c<T, T> bindLifecycle();

        void showLoading();

        void hideLoading();

        void showErrorView();

        void showEmptyView();

        void showRetry();

        void hideContent();

        void setKeepScreenOn(boolean keepScreenOn);

        boolean isEmpty();

        /**
         * Context of the view, used for dialogs and resources.
         */
        Context getContext2();

        boolean isFullscreen();

        void onChapterEnd();

        void showHorizontalPages(boolean reversed, List<ChapterPage> pageList, int initPage);

        void showNoNetwork();
    }

    /**
     * Reader logic; it holds the current chapter, current page and reading mode.
     */
    interface ReadPresenter {
        ReadState getDataSource();

        ahq.b getReadCallback();

        void setReadCallback(ahq.b readCallback);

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
         * Opens a chapter by its index in getChapterList().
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

        /**
         * resumePage is the page index at which display starts within pageList.
         */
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
