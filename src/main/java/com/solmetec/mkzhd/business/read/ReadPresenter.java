/*
 * Drives a comic reading screen on RxJava: it loads the chapter list (zipped with read-ticket data
 * when needed), decides for each chapter whether to fetch its pages, show a one-page placeholder
 * or buy it first, and hands pages to the view to display, add after or add before. All position
 * and progress state lives in the shared ReadState. totalPages is the index of the latest chapter
 * requested going forward and currentPosition the earliest going backward. isLoading and isLocked
 * block overlapping forward and backward loads, and qualityCache keeps each chapter's image URLs
 * for the preload methods. Requests run on io or computation threads and are bound to the view's
 * lifecycle; most deliver on the main thread, where their callbacks change ReadState.
 * setReadRecord has to be called before any chapter is fetched, because readCallback is used
 * without a check.
 */
package com.solmetec.mkzhd.business.read;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Pair;

import com.bumptech.glide.Glide;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.PageImageLoader;
import com.umeng.umzid.cache.DebugLog;
import com.umeng.umzid.cache.NetworkUtil;
import com.umeng.umzid.cache.BuyComicFragment;
import com.umeng.umzid.cache.CacheControlUtil;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.AppInitializer;
import com.solmetec.mkzhd.MkzApplication;
import com.solmetec.mkzhd.bean.ChapterBuyResult;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.bean.ChapterPage;
import com.solmetec.mkzhd.bean.ChapterStatusInfo;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.task.ReadTicket;
import com.solmetec.mkzhd.bean.task.ReadTicketListResult;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ReadPresenter implements ReadContract.ReadPresenter {

    /**
     * Every request below composes view.bindToLifecycle(), so each subscription is tied to this
     * view's lifecycle.
     */
    private ReadContract.ReadView view;
    /**
     * Copied from readState.isBought at construction; after that only buyAndLoadChapter changes
     * it, and only when fetchBuyResult succeeds. isAutoBuy reads it back.
     */
    private boolean autoBuy;
    private ReadContract.ReadApi model;

    private UserManager userManager;
    /**
     * Shared by buyAndLoadChapter, reloadChaptersAndOpen and useReadTicket: each stores its newly
     * shown dialog here, and their callbacks dismiss whatever this field holds at that moment, so
     * a later call replaces the reference to an earlier dialog that is still open.
     */
    private Dialog loadingDialog;

    /**
     * Holds the reading positions, flags and per-chapter URL lists; this presenter changes it from
     * its callbacks and hands it out through getDataSource.
     */
    private ReadState readState;
    /**
     * Told about every chapter whose pages are fetched or preloaded; it is dereferenced without a
     * null check, so setReadRecord must run before initialize or any navigation.
     */
    private ReadContract.ReadRecord readCallback;

    /**
     * Seeds both readState.imageQuality and readState.nextChapterId with the requested chapter id,
     * which showChapters later looks up in the loaded list; a null id makes showChapters start at
     * the first chapter. The value returned by getGoldBalance is not kept.
     */
    public ReadPresenter(ReadContract.ReadApi model, ReadContract.ReadView view, ReadState readState, String nextChapterId) {
        this.model = model;
        this.view = view;
        this.readState = readState;
        this.autoBuy = readState.isBought;
        readState.imageQuality = nextChapterId;
        readState.nextChapterId = nextChapterId;
        userManager = UserManager.getInstance();
        getGoldBalance();
    }

    /**
     * Sets up the same state as the four-argument constructor.
     */
    public ReadPresenter(ReadContract.ReadApi model, ReadContract.ReadView view, ReadState readState,
                         List<ChapterInfo> chapters, String nextChapterId, List<ComicBean> recommendComics) {
        this.model = model;
        this.view = view;
        this.readState = readState;
        this.autoBuy = readState.isBought;
        readState.imageQuality = nextChapterId;
        readState.nextChapterId = nextChapterId;
        userManager = UserManager.getInstance();
        getGoldBalance();
    }

    @Override
    public void setReadRecord(ReadContract.ReadRecord readCallback) {
        this.readCallback = readCallback;
    }

    @Override
    public ReadContract.ReadRecord getReadRecord() {
        return readCallback;
    }

    @Override
    public ReadState getDataSource() {
        return readState;
    }

    /**
     * Switches the view to state 0, then gets a chapter showing. With no chapters in readState it
     * fetches the list, adding ticket data when needed, and showChapters picks the chapter. With
     * chapters already present it reopens the chapter at index totalPages. Recommended comics are
     * fetched separately while readState.comics is still null.
     */
    @Override
    public void initialize() {
        view.showState(0);
        if (ListUtils.isEmpty(readState.chapters)) {
            // The ticket list cached in UserManager carries readState.chapterId as its tag, set by
            // loadChaptersWithTickets. It is fetched again when the device is online and the cache
            // is missing, empty or tagged with a different value.
            if (NetworkUtil.isConnected(MkzApplication.getInstance()) && (UserManager.getInstance().getReadTicketList() == null || UserManager.getInstance().getReadTicketList().getCount() == 0
                    || !UserManager.getInstance().getReadTicketList().getComicId().equals(readState.chapterId))) {
                //联网状态并且没有阅读券时请求阅读券信息
                loadChaptersWithTickets();
            } else {
                // Offline, or with a matching non-empty ticket cache, only the chapter list is
                // requested, with false as its first argument, unlike the zipped path. Any error,
                // including the 30-second timeout, shows state 3.
                model.getChapterList(false, readState.comic).compose(view.<List<ChapterInfo>>bindToLifecycle())
                        .timeout(30L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                showChapters((List<ChapterInfo>) o);
                            }
                        }, new Action1() {
                            @Override
                            public void call(Object o) {
                                view.showState(3);
                            }
                        });
            }
        } else {
            // Reuses the existing list: the earliest index is set equal to the latest, so only
            // that one chapter counts as loaded. previousChapterId is passed as the page id so
            // that findPageIndex can reopen at that page.
            int totalPages = readState.totalPages;
            readState.currentPosition = readState.totalPages;
            requestChapter(readState.chapters.get(totalPages), readState.previousChapterId, true,
                    readState.isBought, false, false, false);
        }

        // Runs after either chapter branch. The comics list from getDataList(10) is kept for
        // getRecommendComics; failures are ignored and leave comics null, so the next initialize
        // tries again.
        if (readState.comics == null) {
            model.fetchNoCountComics().timeout(30L, TimeUnit.SECONDS).compose(view.<ComicBeanNoCountResult>bindToLifecycle())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            readState.comics = ((ComicBeanNoCountResult) o).getDataList(10);
                            view.refreshView();
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {

                        }
                    });
        }
    }


    /**
     * Both requests must succeed: zip emits one pair only after each source has emitted, and an
     * error in either one, or the chapter list's 30-second timeout, goes to the error handler. The
     * ticket source has no timeout of its own. The ticket result is tagged with
     * readState.chapterId before it is cached in UserManager, and initialize compares against that
     * tag.
     */
    public void loadChaptersWithTickets(){
        //获取阅读券信息和章节列表信息
        Observable.zip(
                model.getReadTicketList(readState.comic).compose(view.<ReadTicketListResult>bindToLifecycle()).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()),
                model.getChapterList(true, readState.comic).compose(view.<List<ChapterInfo>>bindToLifecycle())
                        .timeout(30L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()),
                new Func2<ReadTicketListResult, List<ChapterInfo>,  Pair<ReadTicketListResult, List<ChapterInfo>>>() {
                    // Only pairs the two results; all handling happens in the subscriber.
                    @Override
                    public Pair<ReadTicketListResult, List<ChapterInfo>> call(ReadTicketListResult readTicketListResult, List<ChapterInfo> list) {
                        return new Pair<>(readTicketListResult,list);
                    }

                }).asObservable()
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        Pair<ReadTicketListResult, List<ChapterInfo>> pair = (Pair<ReadTicketListResult, List<ChapterInfo>>) o;
                        pair.first.setComicId(readState.chapterId);
                        UserManager.getInstance().setReadTicketList(pair.first);
                        showChapters(pair.second);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {//只要阅读券信息或者章节信息失败时，则认为整体失败
                        view.showState(3);
                    }
                });
    }

    /**
     * Installs a fresh chapter list and picks the chapter to start at. That is the chapter whose
     * id equals readState.nextChapterId, when both nextChapterId and imageQuality are set and the
     * id is found; otherwise it is index 0. The list must not be empty, because list.get(0) is
     * read first. Example: nextChapterId matches entry 5, so totalPages and currentPosition become
     * 5 and chapter 5 is requested with loading set to true.
     */
    public void showChapters(List<ChapterInfo> list) {
        // Clears the model's cache before the new list replaces the old one.
        model.clearCache();
        CommonUtils.loadAndMarkDownloaded(list, readState.chapterId);
        readState.chapters = list;
        ChapterInfo currentChapter = list.get(0);
        if (readState.nextChapterId != null && readState.imageQuality != null) {
            int index = findChapterIndex(readState.nextChapterId, list);
            // An id that is not in the list falls back to the first chapter, exactly as when no id
            // was given.
            if (index == -1) {
                readState.totalPages = 0;
                readState.currentPosition = 0;
                readState.imageQuality = currentChapter.getChapterId();
                readState.nextChapterId = currentChapter.getChapterId();
            } else {
                readState.totalPages = index;
                readState.currentPosition = index;
                currentChapter = list.get(index);
            }
        } else {
            readState.totalPages = 0;
            readState.currentPosition = 0;
            readState.imageQuality = currentChapter.getChapterId();
            readState.nextChapterId = currentChapter.getChapterId();
        }
        // Because loading is true, fetchChapterPages ends in state 1 on success or state 3 on
        // error, instead of taking the add or reload handling.
        requestChapter(currentChapter, readState.previousChapterId, true, readState.isBought, false, false, false);
    }

    /**
     * Linear search that returns the first index whose chapter id matches, or -1; TextUtils.equals
     * counts two nulls as equal.
     */
    private int findChapterIndex(String nextChapterId, List<ChapterInfo> chapters) {
        int size = chapters.size();
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(chapters.get(i).getChapterId(), nextChapterId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Jumps to one chapter and collapses the loaded range onto it: both indices and both id fields
     * point at it. With add and reload false, the pages reach the view through view.displayPages.
     * index must be inside the chapter list.
     */
    @Override
    public void openChapter(int index) {
        readState.totalPages = index;
        readState.currentPosition = index;
        ChapterInfo currentChapter = readState.chapters.get(index);
        readState.imageQuality = currentChapter.getChapterId();
        readState.nextChapterId = currentChapter.getChapterId();
        view.showState(0);
        requestChapter(currentChapter, null, false, readState.isBought, false, false, false);
    }

    /**
     * Builds a single page that carries the chapter's title, price, vip flag and id, shown instead
     * of a paid chapter that cannot be read yet. It goes through showPages like real pages, so it
     * also replaces that chapter's URL cache with a single entry.
     */
    private void showPlaceholderPage(int chapterIndex, ChapterInfo info, boolean add, boolean reload,
                                     boolean reverse) {
        List<ChapterPage> pages = new ArrayList<>();
        ChapterPage page = new ChapterPage();
        page.setPageIndex(1);
        page.setChapterIndex(chapterIndex);
        page.setTotalPageCount(1);
        page.setTitle(info.getTitle());
        page.setPrice(info.getPrice());
        page.setVip(info.isVip());
        page.setChapterId(info.getChapterId());
        pages.add(page);
        showPages(chapterIndex, 1, pages, add, reload, reverse);
    }

    /**
     * Chooses how pages reach the view. reload passes false to view.showPages and clears isLocked;
     * add passes true and clears isLoading; otherwise the view's content is set through
     * displayPages starting at load. cacheChapterImages runs first in every branch, so the pages
     * are numbered 1..n and stamped with chapterIndex before the view sees them. With reverse
     * true, add and reload skip the switch to state 1.
     */
    private void showPages(int chapterIndex, int load, List<ChapterPage> pages, boolean add, boolean reload,
                           boolean reverse) {
        if (reload) {
            if (!reverse) {
                view.showState(1);
            }
            cacheChapterImages(pages, chapterIndex);
            readState.isLocked = false;
            view.showPages(pages, false, reverse);
        } else if (add) {
            if (!reverse) {
                view.showState(1);
            }
            cacheChapterImages(pages, chapterIndex);
            readState.isLoading = false;
            view.showPages(pages, true, reverse);
        } else {
            cacheChapterImages(pages, chapterIndex);
            view.showState(1);
            view.displayPages(pages, load);
        }
    }

    /**
     * Decides how to get a chapter's pages. Free chapters (price 0 after getChapterPrice) and paid
     * chapters already bought are fetched. Other paid chapters get the placeholder page when the
     * user is logged out, when buyIfNeed is false or when the gold balance is below the price;
     * otherwise they are bought first. Every caller passes readState.isBought as buyIfNeed.
     * Example: a VIP user and a non-VIP chapter priced 7 give a price of 6; with 5 gold the
     * placeholder is shown.
     */
    private void requestChapter(final ChapterInfo info, final String pageId, final boolean loading,
                                final boolean buyIfNeed, final boolean add, final boolean reload,
                                final boolean reverse) {
        // indexOf relies on ChapterInfo equality and yields -1 when info is not in the current
        // list.
        int chapterIndex = getChapterList().indexOf(info);
        final int price = getChapterPrice(info);
        if (price > 0) {
            //收费章节
            if (!userManager.isLoggedIn()) {
                //未登录，返回占位页
                showPlaceholderPage(chapterIndex, info, add, reload, reverse);
            } else {
                if (info.hasBought()) {
                    //已购买，下载数据
                    fetchChapterPages(info, pageId, loading, buyIfNeed, add, reload, reverse);
                } else {
                    if (buyIfNeed) {
                        //余额不足，返回占位页
                        if (userManager.getUserFundInfo().getGold() < price) {
                            showPlaceholderPage(chapterIndex, info, add, reload, reverse);
                        } else {
                            //余额足够，买
                            model.buyChapter(info.getChapterId(), price, buyIfNeed, 2).timeout(30L, TimeUnit.SECONDS)
                                    .compose(view.<ChapterBuyResult>bindToLifecycle())
                                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1() {
                                        @Override
                                        public void call(Object o) {
                                            handleBuyResult((ChapterBuyResult) o);
                                        }

                                        protected void handleBuyResult(ChapterBuyResult result) {
                                            // A result saying the chapter was already bought is
                                            // handled like a successful purchase. Only an actual
                                            // success lowers the saved gold by the price, and only
                                            // then is the view's balance refreshed.
                                            boolean bought = result.isSuccess() || result.hasBought();
                                            if (bought) {
                                                view.showMessage(view.getContext2().getString(com.solmetec.mkzhd.R.string.mkz_read_buy_auto_tip));
                                                readState.isBought = true;
                                                BuyComicFragment.requestLoginRefresh();
                                                if (result.isSuccess()) {
                                                    userManager.saveGold(view.getContext2(), userManager.getUserFundInfo().getGold() - price);
                                                    view.refreshGoldBalance();
                                                }
                                                readState.isVip = true;
                                                // Once info is marked as bought, a later
                                                // requestChapter for this chapter goes straight to
                                                // fetchChapterPages.
                                                info.setHasBought(true);
                                                fetchChapterPages(info, pageId, loading, buyIfNeed, add, reload, reverse);
                                            } else {
                                                view.showMessage(result.getMessage());
                                                view.showState(3);
                                            }
                                        }
                                    }, new Action1() {
                                        @Override
                                        public void call(Object o) {
                                            handleBuyError((Throwable) o);
                                        }

                                        // Errors and timeouts here only switch to state 3; the
                                        // isLoading or isLocked flag set by the navigation method
                                        // stays as it was.
                                        protected void handleBuyError(Throwable e) {
                                            view.showState(3);
                                        }
                                    });
                        }
                    } else {
                        //尚未购买，且没有自动购买逻辑，返回占位页
                        showPlaceholderPage(chapterIndex, info, add, reload, reverse);
                    }
                }
            }
        } else {
            //免费章节，下载数据
            fetchChapterPages(info, pageId, loading, buyIfNeed, add, reload, reverse);
        }
    }

    /**
     * Fetches a chapter's pages and shows them. It first reports the chapter to readCallback and
     * starts a status check, then requests the pages with a 30-second timeout. On success,
     * findPageIndex locates pageId and showPages gets the add, reload and reverse mode. On
     * failure, the loading, add and reload flags choose between state 3, a single dummy page, or
     * only releasing the flag that blocks another load.
     */
    private void fetchChapterPages(final ChapterInfo info, final String pageId, final boolean loading,
                                   final boolean buyIfNeed, final boolean add, final boolean reload,
                                   final boolean reverse) {
        final int chapterIndex = getChapterList().indexOf(info);
        readCallback.onChapterRead(readState.chapterId, info.getChapterId());
        fetchChapterStatus(info.getChapterId());
        model.fetchChapterPages(info.getChapterId())
                .timeout(30L, TimeUnit.SECONDS).compose(view.<List<ChapterPage>>bindToLifecycle())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handlePages((List<ChapterPage>) o);
                    }
                    protected void handlePages(List<ChapterPage> pages) {
                        if (!ListUtils.isEmpty(pages)) {
                            int load = findPageIndex(pages, pageId);
                            showPages(chapterIndex, load, pages, add, reload, reverse);
                            // A successful forward or backward load clears its dummy marker
                            // (isDownloaded for add, isFavorite for reload), so a later failure
                            // can insert a dummy page again.
                            if (add) {
                                readState.isDownloaded = false;
                                view.toggleNextLoading();
                            } else if (reload) {
                                readState.isFavorite = false;
                                view.togglePreviousLoading();
                            }
                        } else {
                            view.showState(3);
                        }
                        if (loading) {
                            view.showState(1);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handlePagesError((Throwable) o);
                    }
                    protected void handlePagesError(Throwable e) {
                        try {
                            // Initial loads, where initialize and showChapters pass loading as
                            // true, only show state 3.
                            if (loading) {
                                view.showState(3);
                            } else if (!readState.isDownloaded && !readState.isFavorite) {
                                // The dummy page goes through showPages, which clears isLoading or
                                // isLocked and records a one-entry URL list and a page size of 1
                                // for this chapter.
                                final ChapterPage p = new ChapterPage();
                                p.setPageId("dummy");
                                p.setChapterIndex(chapterIndex);
                                List<ChapterPage> list = new ArrayList<>(1);
                                list.add(p);
                                if (add) {
                                    readState.isDownloaded = true;
                                    showPages(chapterIndex, 1, list, true, false, reverse);
                                    view.showNextLoading();
                                } else if (reload) {
                                    readState.isFavorite = true;
                                    showPages(chapterIndex, 1, list, false, true, reverse);
                                    view.hideLoading();
                                }
                            } else if (add) {
                                readState.isLoading = false;
                                view.showNextLoading();
                            } else if (reload) {
                                readState.isLocked = false;
                                view.hideLoading();
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Only when the device is online, requests the chapter's status and calls
     * view.showPurchaseHint when the status string is exactly "0". A null result, a null status
     * and any error are ignored.
     */
    private void fetchChapterStatus(String chapterId) {
        if(NetworkUtil.isConnected(MkzApplication.getInstance())){
            model.fetchChapterStatus(chapterId).timeout(30L, TimeUnit.SECONDS)
                    .compose(view.<ChapterStatusInfo>bindToLifecycle())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onStatusLoaded((ChapterStatusInfo) o);
                        }
                        void onStatusLoaded(ChapterStatusInfo statusInfo) {
                            if(statusInfo != null && statusInfo.getStatus() != null && "0".contentEquals(statusInfo.getStatus())){
                                view.showPurchaseHint();
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            onStatusError((Throwable) o);
                        }
                        void onStatusError(Throwable e) {}
                    });
        }
    }

    /**
     * Returns the 1-based position of the page with this id, which showPages passes on as load;
     * null pages, an empty id or no match give 1. Example: pageId equals the id of list entry 2,
     * so the result is 3.
     */
    private int findPageIndex(final List<ChapterPage> pages, String pageId) {
        if (pages == null || TextUtils.isEmpty(pageId)) {
            return 1;
        }
        int size = pages.size();
        for (int i = 0; i < size; i++) {
            if (pageId.equals(pages.get(i).getPageId())) {
                return i + 1;
            }
        }
        return 1;
    }

    /**
     * Works out what this user pays. A list price of 0 or less costs 0. A VIP user pays 0 for VIP
     * chapters and 80% of other chapters, rounded up; everyone else pays the list price. Example:
     * price 7, VIP user, non-VIP chapter: ceil(0.8f * 7) = 6.
     */
    private int getChapterPrice(ChapterInfo info) {
        if (info.getPrice() <= 0) {
            return 0;
        }
        if (userManager.isVip()) {
            if (!info.isVip()) {
                return (int) Math.ceil(0.8f * info.getPrice());
            }
            return 0;
        }
        return info.getPrice();
    }

    /**
     * Renumbers the pages 1..n in list order, stamps each with chapterIndex and n, and stores n as
     * the chapter's page size. It then replaces qualityCache[chapterIndex] with the image URLs in
     * the same order, the list that both preload methods index into. chapterIndex must be a valid
     * chapter index; an empty list stores a page size of 0 and an empty URL list.
     */
    private void cacheChapterImages(List<ChapterPage> pages, int chapterIndex) {
        readState.chapters.get(chapterIndex).setPageSize(pages.size());
        List<String> list = new ArrayList<>();
        int size = pages.size();
        for (int i = 0; i < size; i++) {
            final ChapterPage p = pages.get(i);
            p.setPageIndex(i + 1);
            p.setChapterIndex(chapterIndex);
            p.setTotalPageCount(size);
            list.add(p.getImage());
        }
        readState.qualityCache.put(chapterIndex, list);
    }

    @Override
    public boolean isAutoBuy() {
        return autoBuy;
    }

    /**
     * Requests the chapter after the latest one (totalPages) in add mode. isLoading blocks
     * re-entry until showPages or the error path clears it. Callers must make sure hasNextChapter
     * is true, because chapters.get(totalPages + 1) is not bounds-checked.
     */
    @Override
    public void goToNextChapter(boolean immersion) {
        if (readState.isLoading) {
            return;
        }
        final int index = getChapterList().indexOf(readState.chapter);
        // Returns early when the latest index is already more than one chapter past
        // readState.chapter. Example: reading chapter index 2 with totalPages 4 gives 4 > 3, so
        // nothing is requested; with totalPages 3, chapter 4 is requested. An index of -1 (chapter
        // not set or not in the list) never returns here.
        if (readState.totalPages > index + 1 && index >= 0) {
            readState.isLoading = false;
            return;
        }
        view.toggleNextLoading();
        readState.isLoading = true;
        readState.totalPages++;
        ChapterInfo info = readState.chapters.get(readState.totalPages);
        // imageQuality follows the chapter at the latest index, just as goToPreviousChapter keeps
        // nextChapterId on the chapter at the earliest index.
        readState.imageQuality = info.getChapterId();
        if (!immersion) {
            view.showState(0);
        }
        // immersion is also passed as reverse, so in that mode the view is not switched to state 0
        // here or to state 1 in showPages.
        requestChapter(info, null, false, readState.isBought, true, false, immersion);
    }

    /**
     * Retries the chapter at the latest index in add mode without moving totalPages, for example
     * after a failed load; isLoading guards it just as it guards goToNextChapter.
     */
    @Override
    public void resetState() {
        if (readState.isLoading) {
            return;
        }
        view.toggleNextLoading();
        readState.isLoading = true;
        ChapterInfo info = readState.chapters.get(readState.totalPages);
        readState.imageQuality = info.getChapterId();
        requestChapter(info, null, false, readState.isBought, true, false, false);
    }

    /**
     * Width and height swap while isReversed is true, so the tap zones in onTap use the rotated
     * dimensions.
     */
    @Override
    public int getScreenWidth() {
        return isReversed() ? AppInitializer.screenHeight : AppInitializer.screenWidth;
    }

    @Override
    public int getScreenHeight() {
        return isReversed() ? AppInitializer.screenWidth : AppInitializer.screenHeight;
    }

    @Override
    public List<ChapterInfo> getChapterList() {
        return readState.chapters;
    }

    @Override
    public List<ComicBean> getRecommendComics() {
        return readState.comics;
    }

    @Override
    public ChapterPage getCurrentPage() {
        return readState.page;
    }

    @Override
    public void setCurrentPage(ChapterPage page) {
        readState.page = page;
    }

    @Override
    public ChapterInfo getCurrentChapter() {
        return readState.chapter;
    }

    @Override
    public void setCurrentChapter(ChapterInfo chapterInfo) {
        readState.chapter = chapterInfo;
    }

    /**
     * Null-safe check that a chapter exists after the latest index: with 10 chapters, totalPages 8
     * gives true and 9 gives false.
     */
    @Override
    public boolean hasNextChapter() {
        return readState != null && readState.chapters != null && readState.totalPages + 1 < readState.chapters.size();
    }

    @Override
    public void toggleMenu() {
        view.toggleMenu();
    }

    /**
     * True while the earliest index is above 0; it does not look at readState.chapters.
     */
    @Override
    public boolean hasPreviousChapter() {
        return readState.currentPosition > 0;
    }

    /**
     * Requests the chapter before the earliest one (currentPosition) in reload mode, guarded by
     * isLocked. The earliest index is decreased even when chapters is null. With currentPosition
     * already at 0, chapters.get(-1) throws, so callers check hasPreviousChapter first, as
     * goToPreviousPage does.
     */
    @Override
    public void goToPreviousChapter(boolean immersion) {
        if (readState.isLocked) {
            return;
        }
        final int index = getChapterList().indexOf(readState.chapter);
        // Only in immersion mode, returns when the earliest index is already more than one chapter
        // before readState.chapter. Example: current chapter at 5 and currentPosition 3 give 3 <
        // 4, so nothing is requested.
        if (readState.currentPosition < index - 1 && immersion) {
            readState.isLocked = false;
            return;
        }
        readState.isLocked = true;
        readState.currentPosition--; //向上翻页
        if (readState.chapters != null) {
            ChapterInfo current = readState.chapters.get(readState.currentPosition);
            readState.nextChapterId = current.getChapterId();
            if (!immersion) {
                view.showState(0);
            }
            requestChapter(current, null, false, readState.isBought, false, true, immersion);
        }
    }

    /**
     * Retries the chapter at the earliest index without moving currentPosition, always in reverse
     * mode.
     */
    @Override
    public void reloadPreviousChapter() {
        if (readState.isLocked) {
            return;
        }
        view.togglePreviousLoading();
        readState.isLocked = true;
        ChapterInfo info = readState.chapters.get(readState.currentPosition);
        readState.nextChapterId = info.getChapterId();
        requestChapter(info, null, false, readState.isBought, false, true, true);
    }

    @Override
    public void refreshView() {
        view.showLoading();
    }

    /**
     * Each call flips scaleMode and so isReversed. A reversed view becomes not reversed and shows
     * at position 0; otherwise it becomes reversed and shows at position 1.
     */
    @Override
    public void displayPages(List<ChapterPage> pages, int load) {
        if (isReversed()) {
            readState.scaleMode = 0;
            view.showPagesAt(0, pages, load);
        } else {
            readState.scaleMode = 1;
            if (isHorizontalMode()) {
                view.showPagesAt(1, pages, load);
            } else {
                view.showPagesAt(1, pages, load);
            }

        }
    }

    /**
     * The horizontal-mode flag is stored in readState.showTips, which isHorizontalMode reads back.
     */
    @Override
    public void setHorizontalMode(boolean mode, List<ChapterPage> pages, int load) {
        readState.showTips = mode;
        view.setHorizontalMode(mode, pages, load);
    }

    @Override
    public boolean isReversed() {
        return readState.scaleMode == 1;
    }

    /**
     * Maps a tap to toggling the menu, scrolling or turning a page, using getScreenWidth and
     * getScreenHeight, which swap when reversed. In horizontal mode without reversal, the top
     * third scrolls back half a screen, the middle third of the width toggles the menu, and the
     * rest scrolls forward half a screen. In page mode the centre region, x between a quarter and
     * three quarters of the width and y in the middle half, toggles the menu; the left and right
     * sides turn pages.
     */
    @Override
    public void onTap(float x, float y) {
        if (isHorizontalMode()) {
            if (isReversed()) {
                // In reversed horizontal mode the menu zone is the middle third of the width with
                // y between a quarter and three quarters of the height. Other taps scroll by two
                // fifths of a screen, backward in the top half and forward in the bottom half.
                // Integer division applies: a height of 1920 gives 1920/5*2 = 768.
                if (y < getScreenHeight() / 2) {
                    if (y > getScreenHeight() / 4 && x > getScreenWidth() / 3 && x < getScreenWidth() / 3 * 2) {
                        view.setMenuVisible(!view.isMenuVisible());
                    } else {
                        view.scrollBy(-getScreenHeight() / 5 * 2);
                    }
                } else if (y < getScreenHeight() / 4 * 3 && x > getScreenWidth() / 3 && x < getScreenWidth() / 3 * 2) {
                    view.setMenuVisible(!view.isMenuVisible());
                } else {
                    view.scrollBy(getScreenHeight() / 5 * 2);
                }
            } else {
                if (y < getScreenHeight() / 3) {
                    view.scrollBy(-getScreenHeight() / 2);
                } else if (x > getScreenWidth() / 3 && x < getScreenWidth() * 2 / 3) {
                    view.setMenuVisible(!view.isMenuVisible());
                } else {
                    view.scrollBy(getScreenHeight() / 2);
                }
            }
        } else {
            // Example at 1080 x 1920: a tap at x 200 turns back a page, one at x 400 and y 960
            // toggles the menu, and one at x 900 turns forward.
            if (x < getScreenWidth() / 2) {
                if (x > getScreenWidth() / 4 && y > getScreenHeight() / 4 && y < getScreenHeight() * 3 / 4) {
                    view.setMenuVisible(!view.isMenuVisible());
                } else {
                    goToPreviousPage();
                }
            } else {
                if (x < getScreenWidth() * 3 / 4 && y > getScreenHeight() / 4 && y < getScreenHeight() * 3 / 4) {
                    view.setMenuVisible(!view.isMenuVisible());
                } else {
                    goToNextPage();
                }
            }
        }
    }

    /**
     * In horizontal mode, up scrolls forward half a screen and down scrolls back two fifths. In
     * page mode, up turns forward and down turns back.
     */
    @Override
    public void onVolumeKey(boolean up) {
        if (isHorizontalMode()) {
            if (up) {
                view.scrollBy(getScreenHeight() / 2);
            } else {
                view.scrollBy(-getScreenHeight() / 5 * 2);
            }
        } else {
            if (up) {
                goToNextPage();
            } else {
                goToPreviousPage();
            }
        }
    }

    /**
     * Scrolls within the chapter while the current page's index is at most its page count;
     * otherwise it asks for the next chapter when one exists and then scrolls anyway. Pages
     * numbered by cacheChapterImages have indices 1..count, so for them the first test holds.
     */
    public void goToNextPage() {
        if (readState.page != null && readState.page.getPageIndex() <= readState.page.getTotalPageCount()) {
            view.scrollToNextPage();
        } else {
            if (hasNextChapter()) {
                goToNextChapter(false);
            }
            view.scrollToNextPage();
        }
    }

    /**
     * Scrolls back while a current page exists with an index above 0. Only without a current page,
     * or with an index of 0 or less, does it fall back to goToPreviousChapter.
     */
    public void goToPreviousPage() {
        if (readState.page != null && readState.page.getPageIndex() > 0) {
            view.scrollToPreviousPage();
        } else if (hasPreviousChapter()) {
            goToPreviousChapter(false);
        }
    }

    @Override
    public boolean isHorizontalMode() {
        return readState.showTips;
    }

    /**
     * Buys the chapter at chapterIndex when the user asks for it, then shows it. The purchase and
     * fetchBuyResult(autoBuy) are zipped, so both must succeed within 30 seconds; if either fails,
     * only the dialog is dismissed. When the purchase succeeds or reports the chapter as already
     * bought, the pages are fetched and the loaded range collapses onto this chapter.
     */
    @Override
    public void buyAndLoadChapter(final boolean autoBuy, final int load, final int chapterIndex, final int price) {
        loadingDialog = view.showDialog("");
        final ChapterInfo chapter = (ChapterInfo) getChapterList().get(chapterIndex);
        Observable.zip(model.buyChapter(chapter.getChapterId(), price, autoBuy, 1),
                model.fetchBuyResult(autoBuy),
                new Func2< ChapterBuyResult, BaseResult, Pair<ChapterBuyResult,BaseResult>>() {
                    @Override
                    public Pair<ChapterBuyResult, BaseResult> call(ChapterBuyResult chapterBuyResult, BaseResult baseResult) {
                        return new Pair<>(chapterBuyResult, baseResult);
                    }
                })
                .timeout(30L, TimeUnit.SECONDS).compose(view.<Pair<ChapterBuyResult, BaseResult>>bindToLifecycle())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleBuyAndLoad((Pair<ChapterBuyResult, BaseResult>) o);
                    }

                    protected void handleBuyAndLoad(Pair<ChapterBuyResult, BaseResult> data) {
                        // The purchase message is shown for every outcome, and a second time when
                        // the chapter was already bought.
                        view.showMessage(data.first.getMessage());
                        if (data.first.isSuccess() || data.first.hasBought()) {
                            if (data.first.hasBought()) {
                                //已购买提示
                                view.showMessage(data.first.getMessage());
                                // An already-bought answer is also recorded in CacheManager under
                                // readState.chapterId and this chapter's id.
                                com.solmetec.mkzhd.business.cache.data.CacheManager.markChapterBought(readState.chapterId, chapter.getChapterId());
                            }
                            // readState.isBought takes the autoBuy value requested here, and every
                            // later requestChapter passes it as buyIfNeed.
                            readState.isBought = autoBuy;
                            BuyComicFragment.requestLoginRefresh();
                            // The gold is lowered by the price here for both outcomes, whereas the
                            // automatic purchase in requestChapter lowers it only on isSuccess.
                            userManager.saveGold(view.getContext2(), userManager.getUserFundInfo().getGold() - price);
                            readState.isVip = true;
                            final ChapterInfo info = (ChapterInfo) getChapterList().get(chapterIndex);
                            info.setHasBought(true);
                            fetchChapterStatus(info.getChapterId());
                            readCallback.onChapterRead(readState.chapterId, info.getChapterId());
                            // Unlike fetchChapterPages, this page request has no timeout step;
                            // CacheControlUtil.netHeader(0, 3600) is passed to the model along
                            // with it.
                            model.fetchChapterPages(info.getChapterId(), CacheControlUtil.netHeader(0, 3600)).compose(view.<List<ChapterPage>>bindToLifecycle())
                                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1() {
                                        @Override
                                        public void call(Object o) {
                                            handleLoadedPages((List<ChapterPage>) o);
                                        }

                                        private void handleLoadedPages(List<ChapterPage> pages) {
                                            view.dismissDialog(loadingDialog);
                                            if (!ListUtils.isEmpty(pages)) {
                                                cacheChapterImages(pages, chapterIndex);
                                                // Collapses the loaded range onto this chapter, as
                                                // openChapter does, and shows the pages at load; an
                                                // empty list only dismisses the dialog.
                                                readState.totalPages = chapterIndex;
                                                readState.imageQuality = info.getChapterId();
                                                readState.currentPosition = chapterIndex;
                                                readState.nextChapterId = info.getChapterId();
                                                view.showPagesAt(load, pages);
                                            }
                                        }
                                    }, new Action1() {
                                        @Override
                                        public void call(Object o) {
                                            handleLoadedPagesError((Throwable) o);
                                        }

                                        private void handleLoadedPagesError(Throwable e) {
                                            DebugLog.logDebugWithTag("DataOpt", e.getMessage());
                                            e.printStackTrace();
                                            view.dismissDialog(loadingDialog);
                                            view.showState(3);
                                        }

                                    });
                        } else {
                            view.dismissDialog(loadingDialog);
                        }
                        // The autoBuy field changes only when fetchBuyResult succeeds, whatever
                        // the purchase outcome was.
                        if (data.second.isSuccess()) {
                            ReadPresenter.this.autoBuy = autoBuy;
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleBuyAndLoadError((Throwable) o);
                    }

                    protected void handleBuyAndLoadError(Throwable e) {
                        view.dismissDialog(loadingDialog);
                    }
                });
    }

    /**
     * Refreshes ticket data and the chapter list together, as loadChaptersWithTickets does, and
     * then opens chapter current; a value of -1 only replaces the data. Unlike showChapters, the
     * chapter to open comes from current and not from nextChapterId. The dialog is dismissed on
     * both success and error.
     */
    @Override
    public void reloadChaptersAndOpen(final int current) {
        loadingDialog = view.showDialog("正在获取购买章节信息");
        Observable.zip(
                model.getReadTicketList(readState.comic).compose(view.<ReadTicketListResult>bindToLifecycle()).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()),
                model.getChapterList(true, readState.comic).compose(view.<List<ChapterInfo>>bindToLifecycle())
                        .timeout(30L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()),
                new Func2<ReadTicketListResult, List<ChapterInfo>,  Pair<ReadTicketListResult, List<ChapterInfo>>>() {
                    @Override
                    public Pair<ReadTicketListResult, List<ChapterInfo>> call(ReadTicketListResult readTicketListResult, List<ChapterInfo> list) {
                        return new Pair<>(readTicketListResult,list);
                    }

                }).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleReloadedChapters((Pair<ReadTicketListResult, List<ChapterInfo>>) o);
                    }
                    protected void handleReloadedChapters(Pair<ReadTicketListResult, List<ChapterInfo>> data) {
                        data.first.setComicId(readState.chapterId);
                        UserManager.getInstance().setReadTicketList(data.first);
                        view.dismissDialog(loadingDialog);
                        model.clearCache();
                        readState.isVip = true;
                        CommonUtils.loadAndMarkDownloaded(data.second, readState.chapterId);
                        readState.chapters = data.second;
                        // current must be a valid index into the new list, because openChapter
                        // reads it without a check.
                        if (current != -1) {
                            openChapter(current);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleReloadError((Throwable) o);
                    }

                    protected void handleReloadError(Throwable e) {
                        view.dismissDialog(loadingDialog);
                         view.showState(3);
                    }
                });
    }

    /**
     * The preload budget is 10 images when NetworkUtil.getNetworkType returns 1, and 4 otherwise. Images are requested
     * only while the context is an Activity that is not finishing, but skipped steps still use up
     * the loop's budget.
     */
    @Override
    public void preloadNextImages() {
        int preloadCount;
        if (NetworkUtil.getNetworkType(view.getContext2()) == 1) {
            preloadCount = 10;
        } else {
            preloadCount = 4;
        }
        // Nothing is preloaded without a current page. The current chapter's URL list must already
        // be in qualityCache, which cacheChapterImages fills when that chapter's pages are shown.
        if (readState.page != null) {
            List<String> qualityCache = readState.qualityCache.get(readState.page.getChapterIndex());
            int preloadNum = 0;
            // The loop starts at list index pageIndex + 1 and stops at the end of the list, at the
            // chapter's page count or when the budget is used up. Example: pageIndex 3, 20 pages
            // and a budget of 4 give indices 4 to 7.
            int count = readState.page.getPageIndex() + 1;
            int size = qualityCache.size();
            for (int i = 0; count < size &&
                    i < preloadCount && count < readState.page.getTotalPageCount(); count++, i++) {
                if (!(view.getContext2() instanceof Activity) || view.isFinishing()) {
                    continue;
                }
                // Glide's download().submit() fetches each image into Glide's cache without a
                // target view; the page's own image quality is appended to every URL.
                Glide.with(view.getContext2())
                        .download(PageImageLoader.appendSuffixForUrl(qualityCache.get(count), readState.page.getImageQuality()))
                        .submit();
                preloadNum++;
            }
            // Whatever budget remains goes to the next chapter: to its cached URLs if it has any,
            // or else, when it is free, to a request for its page list.
            final int next = readState.page.getChapterIndex() + 1;
            if (next >= readState.chapters.size()) {
                //已是最后一章
                return;
            }
            final ChapterInfo info = readState.chapters.get(next);
            // With budget left and URLs already cached for the next chapter, up to the remaining
            // count are downloaded from its start, and the method returns without any request.
            // That loop is also bounded by the current chapter's URL count.
            if (preloadNum < preloadCount) {
                int num = preloadCount - preloadNum;
                List<String> list = readState.qualityCache.get(next);
                if (!ListUtils.isEmpty(list)) {
                    //下个章节已缓存,预加载其图片
                    int length = list.size();
                    for (int j = 0; j < length && j < num && j < qualityCache.size(); j++) {
                        if (!(view.getContext2() instanceof Activity) || view.isFinishing()) {
                            continue;
                        }
                        Glide.with(view.getContext2())
                                .download(PageImageLoader.appendSuffixForUrl(list.get(j),
                                        readState.page.getImageQuality()))
                                .submit();
                        preloadNum++;
                    }
                    return;
                }
            }
            // Reached when the next chapter has no cached URLs or the budget was spent. A free
            // next chapter is reported to readCallback and status-checked, and its pages are
            // fetched so that cacheChapterImages fills qualityCache[next] for a later call; a paid
            // next chapter is left alone.
            if (getChapterPrice(info) == 0) {
                //下个章节免费，预加载下个章节数据
                readCallback.onChapterRead(readState.chapterId, info.getChapterId());
                fetchChapterStatus(info.getChapterId());
                // Unlike the other requests, there is no observeOn(mainThread) step here before the result
                // reaches cacheChapterImages.
                model.fetchChapterPages(info.getChapterId())
                        .timeout(30L, TimeUnit.SECONDS).compose(view.<List<ChapterPage>>bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                handleNextChapterPages((List<ChapterPage>) o);
                            }
                            protected void handleNextChapterPages(List<ChapterPage> pages) {
                                // Renumbers and caches the next chapter's pages without showing
                                // them; next must still be a valid chapter index when this runs.
                                cacheChapterImages(pages, next);
                            }
                        }, new Action1() {
                            @Override
                            public void call(Object o) {
                                handleNextChapterError((Throwable) o);
                            }
                            protected void handleNextChapterError(Throwable e) {
                            }
                        });
            }
        }
    }

    @Override
    public void preloadPreviousImages() {
        // Uses the same network-dependent budget as preloadNextImages.
        int preloadCount;
        if (NetworkUtil.getNetworkType(view.getContext2()) == 1) {
            preloadCount = 10;
        } else {
            preloadCount = 4;
        }
        if (readState.page != null) {
            List<String> qualityCache = readState.qualityCache.get(readState.page.getChapterIndex());
            int preloadNum = 0;
            // Here preloadNum is the loop counter, so skipped steps also use up the budget, and
            // the URLs get a fixed suffix instead of the page's own quality.
            int count = readState.page.getPageIndex(); //朝上滑动URL下标(从零开始)就是当前的页下标
            int size = qualityCache.size();
            for (; count < size && preloadNum < preloadCount; count++, preloadNum++) {
                if (!(view.getContext2() instanceof Activity) || view.isFinishing()) {
                    continue;
                }
                Glide.with(view.getContext2())
                        .download(PageImageLoader.appendSuffixForUrl(qualityCache.get(count), "!page-800-x"))
                        .submit();
            }
            // For a free previous chapter, the read record and the status check run and its page
            // list is requested; paid chapters are skipped.
            int pre = readState.page.getChapterIndex() - 1;
            if (pre < 0) {
                //已是第一章
                return;
            }
            final ChapterInfo info = readState.chapters.get(pre);
            if (getChapterPrice(info) == 0) {
                //上个章节免费，预加载上个章节数据
                readCallback.onChapterRead(readState.chapterId, info.getChapterId());
                fetchChapterStatus(info.getChapterId());
                model.fetchChapterPages(info.getChapterId())
                        .timeout(30L, TimeUnit.SECONDS).compose(view.<List<ChapterPage>>bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                handlePreviousChapterPages((List<ChapterPage>) o);
                            }
                            protected void handlePreviousChapterPages(List<ChapterPage> pages) {
                            }
                        }, new Action1() {
                            @Override
                            public void call(Object o) {
                                handlePreviousChapterError((Throwable) o);
                            }
                            protected void handlePreviousChapterError(Throwable e) {
                            }
                        });
            }
        }
    }

    /**
     * Reads the gold that the purchase paths update locally through saveGold; a logged-out user
     * gets -1000.
     */
    @Override
    public long getGoldBalance() {
        return userManager.isLoggedIn() ? userManager.getUserFundInfo().getGold() : -1000;
    }

    /**
     * Restarts loading at the current reading position. The current page's id becomes
     * previousChapterId, which initialize and showChapters pass to requestChapter as the page to
     * reopen through findPageIndex. getCurrentPage must not be null; chapterTitle is stored in
     * comicTitle.
     */
    @Override
    public void resumeReading(String chapterTitle) {
        getDataSource().comicTitle = chapterTitle;
        getDataSource().previousChapterId = getCurrentPage().getPageId();
        initialize();
    }

    /**
     * Unlocks the page's chapter with the first cached read ticket. With no cached tickets, only
     * the dialog just shown is dismissed. page.getChapterIndex must be a valid chapter index.
     */
    @Override
    public void useReadTicket(final ChapterPage page, final int load) {
        loadingDialog = view.showDialog("");
        ReadTicketListResult  readTicketListResult = UserManager.getInstance().getReadTicketList();
        final ChapterInfo chapter = (ChapterInfo) getChapterList().get(page.getChapterIndex());
        if(readTicketListResult != null && readTicketListResult.getDataList(0) != null
                && readTicketListResult.getDataList(0).size() > 0){
            // The page, the first ticket's coupon id and readState.chapterId go to the model
            // together.
            model.unlockPage(page,((ReadTicket) readTicketListResult.getDataList(0).get(0)).getCoupon_id(),getDataSource().chapterId)
                    .timeout(30L, TimeUnit.SECONDS)
                    .compose(view.<BaseResult>bindToLifecycle())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            handleUnlockResult((BaseResult) o);
                        }

                        protected void handleUnlockResult(final BaseResult result) {
                            if(result.isSuccess()){
                                // On success the used ticket is removed from the cached list and
                                // the count is lowered by one, so the UserManager cache stays in
                                // step without a refetch and the next useReadTicket takes the
                                // following ticket.
                                UserManager.getInstance().getReadTicketList().getDataList(0).remove(0);
                                UserManager.getInstance().getReadTicketList().setCount(UserManager.getInstance().getReadTicketList().getCount() - 1);
                                view.showMessage(result.getMessage());
                                BuyComicFragment.requestLoginRefresh();
                                readState.isVip = true;
                                final ChapterInfo info = (ChapterInfo) getChapterList().get(page.getChapterIndex());
                                info.setHasBought(true);
                                fetchChapterStatus(info.getChapterId());
                                readCallback.onChapterRead(readState.chapterId, info.getChapterId());
                                // As in buyAndLoadChapter, the pages are requested with a cache
                                // header and no timeout, and the loaded range then collapses onto
                                // this chapter; here the page's chapter id fills both id fields.
                                model.fetchChapterPages(info.getChapterId(), CacheControlUtil.netHeader(0, 3600)).compose(view.<List<ChapterPage>>bindToLifecycle())
                                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1() {
                                            @Override
                                            public void call(Object o) {
                                                handleTicketPages((List<ChapterPage>) o);
                                            }

                                            private void handleTicketPages(List<ChapterPage> pages) {
                                                view.dismissDialog(loadingDialog);
                                                if (!ListUtils.isEmpty(pages)) {
                                                    int chapterIndex = page.getChapterIndex();
                                                    cacheChapterImages(pages, chapterIndex);
                                                    readState.totalPages = chapterIndex;
                                                    readState.imageQuality = page.getChapterId();
                                                    readState.currentPosition = chapterIndex;
                                                    readState.nextChapterId = page.getChapterId();
                                                    view.showPagesAt(load, pages);
                                                }
                                            }
                                        }, new Action1() {
                                            @Override
                                            public void call(Object o) {
                                                handleTicketPagesError((Throwable) o);
                                            }

                                            private void handleTicketPagesError(Throwable e) {
                                                view.dismissDialog(loadingDialog);
                                                view.showState(3);
                                            }

                                        });
                            }else{
                                view.dismissDialog(loadingDialog);
                                view.showMessage(result.getMessage());
                                if("201".equals(result.getCode()) || "202".equals(result.getCode())){
                                    //章节状态变更为已购买
                                    com.solmetec.mkzhd.business.cache.data.CacheManager.markChapterBought(readState.chapterId, chapter.getChapterId());
                                }
                                // loadChaptersWithTickets ends in showChapters, which clears the
                                // model cache and reopens the chapter whose id is in
                                // nextChapterId.
                                if("102".equals(result.getCode())){
                                    //重新获取章节和阅读券信息
                                    loadChaptersWithTickets();
                                }
                            }

                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            handleUnlockError((Throwable) o);
                        }

                        protected void handleUnlockError(Throwable e) {
                            // The message depends on connectivity at the time of the error, not on
                            // the kind of error; the dialog is dismissed either way.
                            if(!NetworkUtil.isConnected(MkzApplication.getInstance())){
                                view.showMessage("主人，您的网络有问题");
                            }else{
                                view.showMessage("主人，使用阅读券解锁章节失败");
                            }
                            view.dismissDialog(loadingDialog);
                        }
                    });
        } else {
            view.dismissDialog(loadingDialog);
        }

    }
}
