/*
 * Reads a comic in one RecyclerView that holds a header view, the loaded chapter pages and a
 * footer view. onCreate builds the presenter's state from the intent, a saved rotation state or
 * the stored last position. ReadPresenter then fills or rebuilds the adapter through the view
 * callbacks such as showPages, showPagesAt, setHorizontalMode and showState. Scrolling drives
 * onReadPositionChanged, which makes the visible page current, updates the menus and asks for the
 * neighbouring chapter near either end. Taps, volume keys, menus and popups route into the
 * presenter or ReadPrefs, and onPause writes the reading history.
 */
package com.solmetec.mkzhd.business.read;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.solmetec.library.base.activity.BaseRxActivity;
import com.google.gson.Gson;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.MainActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.bean.ChapterPage;
import com.solmetec.mkzhd.bean.TalkInfo;
import com.solmetec.mkzhd.bean.task.ReadTicketListResult;
import com.solmetec.mkzhd.business.cache.StartCacheActivity;
import com.solmetec.mkzhd.business.cache.data.CacheManager;
import com.solmetec.mkzhd.business.cache.data.ReadRecordUtils;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.business.pay.ChargeVipActivity;
import com.solmetec.mkzhd.business.read.danmaku.db.TalkInfoCacheWriter;
import com.solmetec.mkzhd.business.read.views.ReadFooterView;
import com.solmetec.mkzhd.business.read.views.ReadSettingView;
import com.solmetec.mkzhd.business.read.views.ReadSettingViewLandscape;
import com.solmetec.mkzhd.business.read.views.ReadStatusView;
import com.solmetec.mkzhd.business.read.views.ReadTitleView;
import com.solmetec.mkzhd.business.record.ReadRecorder;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.business.user.account.MyAccountActivity;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.solmetec.mkzhd.common.views.ReadDirectoryPopup;
import com.solmetec.mkzhd.common.views.ReadSettingPopup;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.BookshelfFragment;
import com.umeng.umzid.cache.ChapterPageAdapter;
import com.umeng.umzid.cache.DebugLog;
import com.umeng.umzid.cache.FeedbackDialog;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.NetworkUtil;
import com.umeng.umzid.cache.PagedReadAdapter;
import com.umeng.umzid.cache.ReadRepository;
import com.umeng.umzid.cache.ReelReadAdapter;
import com.velneren.MyMarqueeView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The reader. ReadPresenter loads chapters and pages; this activity shows them through the paged
 * or reel adapter, hosts the title, setting, status and footer views and the reading popups, sends
 * danmaku on the page being read, and writes the reading history (local history, the account's
 * history, read records and read statistics).
 */
public class ReadActivity extends BaseRxActivity implements ReadContract.ReadView, ReadContract2.ReadView,
        ReadContract.ReadRecord, ChapterPageAdapter.ActionListener, ReadTitleView.OnTitleClickListener,
        ReadSettingView.OnSettingClickListener, ReadSettingView.OnProgressChangeListener,
        ReadFooterView.OnFooterClickListener, ReadSettingPopup.ReadSettingListener,
        QualityDialogFragment.QualityListener, com.umeng.umzid.cache.ReadContract.ReadCallback, View.OnClickListener {

    /**
     * Keys of the launch intent. The chapter and page keys also hold the saved state across a
     * restart, and the auto-buy key also goes back in the result built by finish.
     */
    private static final String EXTRA_COMIC = "extra_comic";
    private static final String EXTRA_CHAPTERS_READY = "extra_chapters_ready";
    private static final String EXTRA_CHAPTERS = "extra_chapters";
    private static final String EXTRA_CHAPTER_ID = "extra_chapter_id";
    private static final String EXTRA_PAGE_ID = "extra_page_id";
    private static final String EXTRA_RELATED = "extra_related";
    private static final String EXTRA_AUTO_BUY = "extra_auto_buy";
    private static final String EXTRA_FAVORITE = "extra_favorite";
    /**
     * Request code of the VIP plans opened from a fee page; onActivityResult checks it.
     */
    private static final int REQUEST_BUY_VIP = 1;

    private ComicBean comic;
    /**
     * Loads chapters and pages and keeps the current chapter, current page and reading state. Most
     * view callbacks end up here.
     */
    private ReadPresenter presenter;
    /**
     * A second presenter that only handles the favorite state shown in the title and the footer.
     */
    private ReadPresenterImpl favoritePresenter;
    /**
     * Collects reading statistics page by page. finishReading runs on every pause.
     */
    private ReadRecorder recorder;
    /**
     * Sends the danmaku written on a page.
     */
    private ReadRepository talkRepository;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Exists only in paged mode, where it snaps to one page at a time. It is null in reel mode.
     */
    private PagerSnapHelper snapHelper;
    private ChapterPageAdapter adapter;
    /**
     * Inflated once and moved to each new adapter when the mode changes.
     */
    private View headerView;
    private ReadFooterView footerView;
    private ReadTitleView titleView;
    private ReadSettingView settingView;
    private View menuContainer;
    private ReadStatusView statusView;
    private View loadingView;
    private View errorView;
    private ReadSettingPopup settingPopup;
    private ReadDirectoryPopup directoryPopup;

    /**
     * All these overloads end in createFullIntent with chaptersReady false and no chapter list or
     * related comics, so the reader fetches its chapters itself.
     */
    public static Intent createIntent(Context context, ComicBean comic, boolean autoBuy) {
        return createFullIntent(context, comic, false, null, null, null, null, autoBuy);
    }

    /**
     * Starts at the given chapter and page. A null chapter id falls back to the last read position
     * in onCreate.
     */
    public static Intent createIntent(Context context, ComicBean comic, String chapterId, String pageId, boolean autoBuy) {
        return createFullIntent(context, comic, false, null, chapterId, pageId, null, autoBuy);
    }

    public static Intent createIntentAt(Context context, ComicBean comic, String chapterId, String pageId, boolean autoBuy) {
        return createIntent(context, comic, chapterId, pageId, autoBuy);
    }

    public static Intent newIntent(Context context, ComicBean comic, boolean autoBuy) {
        return createIntent(context, comic, autoBuy);
    }

    public static Intent newIntent(Context context, ComicBean comic, String chapterId, String pageId, boolean autoBuy) {
        return createIntent(context, comic, chapterId, pageId, autoBuy);
    }

    public static Intent newIntentAtPage(Context context, ComicBean comic, String chapterId, String pageId, boolean autoBuy) {
        return createIntent(context, comic, chapterId, pageId, autoBuy);
    }

    /**
     * chaptersReady tells that chapters is the comic's full chapter list, so reading starts without
     * fetching it; chapterId and pageId are where reading starts (null: the last read position).
     */
    public static Intent createFullIntent(Context context, ComicBean comic, boolean chaptersReady, List<ChapterInfo> chapters,
                                         String chapterId, String pageId, List<ComicBean> related, boolean autoBuy) {
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra(EXTRA_COMIC, comic);
        intent.putExtra(EXTRA_CHAPTERS_READY, chaptersReady);
        if (chapters != null) {
            // Copied into an ArrayList, which is Serializable, because onCreate reads the list
            // back with getSerializableExtra.
            intent.putExtra(EXTRA_CHAPTERS, new ArrayList<>(chapters));
        }
        intent.putExtra(EXTRA_CHAPTER_ID, chapterId);
        intent.putExtra(EXTRA_PAGE_ID, pageId);
        if (related != null) {
            intent.putExtra(EXTRA_RELATED, new ArrayList<>(related));
        }
        intent.putExtra(EXTRA_AUTO_BUY, autoBuy);
        return intent;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        comic = (ComicBean) intent.getSerializableExtra(EXTRA_COMIC);
        if (comic.getStatus() == 0) {
            // A comic taken down cannot be read; its page offers related comics instead.
            startActivity(ComicUnshelvesActivity.createIntent(this, comic.getComicName(), comic.getComicId()));
            // presenter is still null here, so the overridden finish() closes without setting a
            // result.
            finish();
            return;
        }
        fullScreen = true;
        // Window style and orientation are applied before the content view is set.
        applyWindowStyle();
        setRequestedOrientation(ReadPrefs.getOrientation(this));
        setContentView(R.layout.mkz_activity_read);
        // ReadState is the presenter's data source. setMenuVisible and several callbacks read and
        // write it later through presenter.getDataSource().
        ReadState state = new ReadState();
        state.comic = comic;
        state.chapterId = comic.getComicId();
        state.isBought = intent.getBooleanExtra(EXTRA_AUTO_BUY, false);
        state.comics = (List<ComicBean>) intent.getSerializableExtra(EXTRA_RELATED);
        String chapterId = intent.getStringExtra(EXTRA_CHAPTER_ID);
        String pageId = intent.getStringExtra(EXTRA_PAGE_ID);
        if (savedInstanceState != null && savedInstanceState.getString(EXTRA_CHAPTER_ID) != null) {
            // Back after a rotation, reading goes on at the page shown before.
            chapterId = savedInstanceState.getString(EXTRA_CHAPTER_ID);
            pageId = savedInstanceState.getString(EXTRA_PAGE_ID);
        }
        // Only when neither the intent nor the saved state named a chapter, e.g. a plain
        // createIntent opens at the chapter and page stored for this comic id.
        if (chapterId == null) {
            chapterId = ReadPrefs.getLastReadChapterId(this, comic.getComicId());
            pageId = ReadPrefs.getLastPageId(this, comic.getComicId());
        }
        state.previousChapterId = pageId;
        List<ChapterInfo> chapters = (List<ChapterInfo>) intent.getSerializableExtra(EXTRA_CHAPTERS);
        // The account's cached read coupon list; it may be null.
        ReadTicketListResult tickets = UserManager.getInstance().getReadTicketList();
        // Online, ReadPresenter.initialize fetches the account's coupons for this comic together with
        // the chapters; the chapters handed in are taken only while those coupons are at hand.
        boolean couponsAtHand = !NetworkUtil.isConnected(this) || tickets != null && tickets.getCount() != 0
                && comic.getComicId().equals(tickets.getComicId());
        // All three must hold: the caller's flag, a non-empty list and coupons at hand. Otherwise
        // state.chapters stays unset and the presenter loads the chapters.
        if (intent.getBooleanExtra(EXTRA_CHAPTERS_READY, false) && ListUtils.isNotEmpty(chapters) && couponsAtHand) {
            state.chapters = chapters;
            // The start chapter's index, e.g. 3 for the fourth chapter. An id not in the list
            // gives -1, which is clamped to 0.
            state.totalPages = Math.max(0, indexOfChapter(chapters, chapterId));
        }
        // The presenter's scrolling mode is the reel mode; the stored read mode is true for pages.
        state.showTips = !ReadPrefs.isReadMode(this);
        presenter = new ReadPresenter(new ReadModel(this, comic.getComicId()), this, state, chapterId);
        presenter.setReadRecord(this);
        FavoriteState favoriteState = new FavoriteState();
        // Status 1 means favorited, as setFavoriteState reads it. refreshFavoriteState below asks
        // for the current status.
        favoriteState.status = intent.getBooleanExtra(EXTRA_FAVORITE, false) ? 1 : 0;
        favoritePresenter = new ReadPresenterImpl(this, new ReadFavoriteModel(this, comic.getComicId()), favoriteState);
        recorder = new ReadRecorder(this, comic);
        talkRepository = new ReadRepository(this, comic.getComicId());
        // Views are built before presenter.initialize so every callback the presenter makes finds
        // its target. setMenuVisible writes into the presenter's state, so it must come after the
        // presenter.
        initViews();
        setMenuVisible(state.showMenu);
        presenter.initialize();
        favoritePresenter.refreshFavoriteState();
    }

    private void initViews() {
        // The setting view and the setting popup come in portrait and landscape variants, picked
        // from the orientation onCreate has just requested.
        boolean portrait = ReadPrefs.getOrientation(this) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        recyclerView = findViewById(R.id.read_recycler);
        // The adapters wrap one header and one footer view; a change animation would ask them for a
        // second holder of the same view.
        recyclerView.setItemAnimator(null);
        titleView = findViewById(R.id.read_title);
        titleView.setClickListener(this);
        statusView = findViewById(R.id.read_status);
        statusView.setVisibility(ReadPrefs.isReadBottomTip(this) ? View.VISIBLE : View.GONE);
        loadingView = findViewById(R.id.read_loading);
        errorView = findViewById(R.id.read_error);
        errorView.setOnClickListener(this);
        menuContainer = findViewById(R.id.read_menu_container);
        settingView = portrait ? new ReadSettingView(this) : new ReadSettingViewLandscape(this);
        ((ViewGroup) menuContainer).addView(settingView);
        settingView.setClickListener(this);
        settingView.setProgressCallback(this);
        settingView.updatePageMode(true, ReadPrefs.isReadMode(this));
        applyScreenLight();

        footerView = new ReadFooterView(this);
        footerView.setComicData(comic, getSupportFragmentManager());
        footerView.setClickListener(this);
        footerView.setParentRecyclerView(recyclerView);
        footerView.setEndTips(comic.isFinish());
        // The recommendations may still be empty here. refreshView sets them again when the
        // presenter has them.
        footerView.setRecommendList(presenter.getRecommendComics());

        // onSingleTapConfirmed fires only for a tap not followed by a second one, so scrolls and
        // double taps never count as page taps.
        final GestureDetector tapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onPageTap(e);
                return true;
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // The detector only watches. Returning false leaves every touch to the list's
                // scrolling and the pages' own buttons.
                tapDetector.onTouchEvent(e);
                return false;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Handled after the layout pass, as it may change the adapter.
                rv.post(new Runnable() {
                    @Override
                    public void run() {
                        onReadPositionChanged();
                    }
                });
            }
        });
        settingPopup = new ReadSettingPopup(this, ReadPrefs.isReadMode(this), !ReadPrefs.isReadLightChanged(this), portrait, this);
        settingPopup.setListener(this);
        // Starts with an empty adapter, so the list has a layout manager and the header before any
        // pages arrive.
        setupAdapter(new ArrayList<ChapterPage>());
    }

    /**
     * Builds the adapter of the current mode: reel pages scroll vertically, paged pages are
     * flipped one by one horizontally.
     */
    private void setupAdapter(List<ChapterPage> pages) {
        // The presenter's horizontal flag means reel, so true here gives a vertical list.
        boolean reel = presenter.isHorizontalMode();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Skipped on the first call from initViews, where there is no adapter yet and the views
        // have no parent.
        if (adapter != null) {
            // The header and footer views move to the new adapter.
            detach(headerView);
            detach(footerView);
        }
        // A new layout manager on each call, because the orientation differs between the modes.
        // The list is never reversed.
        layoutManager = new LinearLayoutManager(this, reel ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        if (headerView == null) {
            // Inflated once the list has a layout manager, which makes its layout params.
            headerView = LayoutInflater.from(this).inflate(R.layout.mkz_layout_read_head_loading, recyclerView, false);
        }
        // Both adapters take the screen size, the presenter's auto-buy flag, the comic id and the
        // debug-log switch, and the activity is their callback.
        if (reel) {
            adapter = new ReelReadAdapter(this, pages, width, height, presenter.isAutoBuy(), comic.getComicId(), DebugLog.isEnabled(), this);
        } else {
            adapter = new PagedReadAdapter(this, pages, width, height, presenter.isAutoBuy(), comic.getComicId(), DebugLog.isEnabled(), this);
        }
        adapter.setActionListener(this);
        adapter.setClickListener(this);
        adapter.setHeaderAndFooter(headerView, footerView);
        footerView.setReadModeReel(reel);
        // The old snap helper is detached first, because attaching a second fling listener to the
        // same RecyclerView throws.
        if (snapHelper != null) {
            snapHelper.attachToRecyclerView(null);
            snapHelper = null;
        }
        if (!reel) {
            snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
        }
        // Set last, after the layout manager and the snap helper, so the first layout of the new
        // pages already uses the new mode.
        recyclerView.setAdapter(adapter);
    }

    /**
     * A view can have only one parent. Adding it to the new adapter's holder while it is still in
     * the old one would throw.
     */
    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Linear search by chapter id that returns -1 when the id is absent, e.g. ids [a, b, c] and b
     * give 1.
     */
    private static int indexOfChapter(List<ChapterInfo> chapters, String chapterId) {
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getChapterId().equals(chapterId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The page at an adapter position, or null for the header, the footer or no page.
     */
    private ChapterPage pageAt(int adapterPosition) {
        // Adapter positions count the header first. With one header, position 1 is data index 0,
        // and position 0 gives -1 and so null.
        int index = adapterPosition - adapter.getHeaderCount();
        List<ChapterPage> pages = adapter.getData();
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    /**
     * Fee pages have no page id, as showPagesAt relies on, and placeholder pages carry ID_DUMMY.
     * Only the other pages count as read pages.
     */
    private static boolean isRealPage(ChapterPage page) {
        return page != null && page.getPageId() != null && !ChapterPage.ID_DUMMY.equals(page.getPageId());
    }

    private void scrollToPage(int dataIndex) {
        // A negative index is clamped to the first page, and the header count turns it into an
        // adapter position. Offset 0 puts the page at the start of the list.
        layoutManager.scrollToPositionWithOffset(Math.max(0, dataIndex) + adapter.getHeaderCount(), 0);
    }

    private void onPageTap(MotionEvent e) {
        // While the menu is shown, a tap only closes it.
        if (isMenuVisible()) {
            setMenuVisible(false);
            return;
        }
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        ChapterPage page = child == null ? null : pageAt(recyclerView.getChildAdapterPosition(child));
        // Fee and error pages have their own buttons; taps on them do not turn pages.
        if (child == null || page == null || isRealPage(page)) {
            presenter.onTap(e.getX(), e.getY());
        }
    }

    /**
     * Follows the visible page: it becomes the presenter's current page, updates the menus and
     * the read statistics, and the next or previous chapter is loaded at either end.
     */
    private void onReadPositionChanged() {
        // Nothing is done before the list is laid out and both pages and chapters are loaded.
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION || adapter.getData().isEmpty() || ListUtils.isEmpty(presenter.getChapterList())) {
            return;
        }
        // When the header is the first visible item, the page below it counts instead.
        ChapterPage page = pageAt(first);
        if (page == null) {
            page = pageAt(first + 1);
        }
        // Only a different page object triggers the updates, so repeated scroll callbacks over one
        // page do nothing.
        if (page != null && page != presenter.getCurrentPage()) {
            onPageChanged(page);
        }
        // Within two items of the end, the next chapter is requested, or the footer shows the end
        // when there is none. E.g. with 12 items, a last visible position of 10 or more triggers
        // it.
        if (last >= adapter.getItemCount() - 2) {
            if (presenter.hasNextChapter()) {
                presenter.goToNextChapter(true);
            } else {
                adapter.showFooter();
            }
        }
        // The same at the top: with the header or the first page in view, the previous chapter is
        // requested or the header shows there is none.
        if (first <= adapter.getHeaderCount()) {
            if (presenter.hasPreviousChapter()) {
                presenter.goToPreviousChapter(true);
            } else {
                adapter.showHeader();
            }
        }
    }

    private void onPageChanged(ChapterPage page) {
        presenter.setCurrentPage(page);
        List<ChapterInfo> chapters = presenter.getChapterList();
        // The current page is already set, but a chapter index outside the chapter list stops the
        // menu updates.
        if (chapters == null || page.getChapterIndex() < 0 || page.getChapterIndex() >= chapters.size()) {
            return;
        }
        ChapterInfo chapter = chapters.get(page.getChapterIndex());
        presenter.setCurrentChapter(chapter);
        // Chapter numbers are shown 1-based, e.g. index 0 of 20 chapters reads as 1/20.
        titleView.setTitle(comic.getComicName(), page.getChapterIndex() + 1, chapters.size());
        statusView.updateChapterInfo(chapter.getTitle(), true, chapters.size(), page.getChapterIndex() + 1);
        settingView.setProgress(page.getPageIndex(), page.getTotalPageCount());
        // Only real pages count as read and start preloading the following images.
        if (isRealPage(page)) {
            recorder.onPageRead(chapter, page);
            presenter.preloadNextImages();
        }
    }

    /**
     * Saves the page being read into the local reading history and the offline cache's progress.
     */
    public void updateLastPageId() {
        ChapterPage page = presenter.getCurrentPage();
        ChapterInfo chapter = presenter.getCurrentChapter();
        List<ChapterInfo> chapters = presenter.getChapterList();
        // Nothing is saved without a real page, a current chapter and a chapter list.
        if (!isRealPage(page) || chapter == null || ListUtils.isEmpty(chapters)) {
            return;
        }
        // The record also carries the title of the last chapter in the list.
        ReadPrefs.addReadRecord(this, comic, chapter, page.getPageId(), chapters.get(chapters.size() - 1).getTitle());
        // The read time is in seconds since the epoch.
        CacheManager.updateReadProgress(comic, chapter, comic.getChapterNum(), System.currentTimeMillis() / 1000);
        BookshelfFragment.requestHistoryRefresh();
        UserManager user = UserManager.getInstance();
        if (user.isLoggedIn()) {
            // The account's history on the server gets the same record (the newest local one).
            List<ComicBean> record = ReadPrefs.getReadHistory(this).subList(0, 1);
            // Sent as a JSON array holding one ComicBean, with that record's read time. The result
            // and any error are dropped, and nothing comes back to the main thread.
            ApiManager.getInstance(this).addHistory(user.getUid(), user.getSign(), record.get(0).getReadTime(),
                    new Gson().toJson(record), 101)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });
        }
    }

    /**
     * Opens the chapter at the given index of the chapter list (from the directory).
     */
    public void jumpToChapter(int position) {
        List<ChapterInfo> chapters = presenter.getChapterList();
        // Positions outside the chapter list are ignored.
        if (chapters != null && position >= 0 && position < chapters.size()) {
            presenter.openChapter(position);
        }
    }

    /**
     * Shows the danmaku of the page at an adapter position once its image is shown.
     */
    public void notifyDanmakuAt(int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        ChapterPage page = pageAt(position);
        MyMarqueeView marqueeView = holder == null ? null : (MyMarqueeView) holder.itemView.findViewById(R.id.marqueeView);
        // Stops when the position is not laid out, its view has no marqueeView, or it maps to no
        // page (header or footer).
        if (marqueeView == null || page == null) {
            return;
        }
        // With danmaku on and talk on the page, the marquee is stopped first and then restarted
        // with the page's list. Otherwise it is stopped and hidden.
        if (ReadPrefs.isBarrageEnabled(this) && ListUtils.isNotEmpty(page.talkInfoList)) {
            marqueeView.setVisibility(View.VISIBLE);
            marqueeView.stop();
            marqueeView.setMarquees(page.talkInfoList);
            marqueeView.start();
        } else {
            marqueeView.stop();
            marqueeView.setVisibility(View.GONE);
        }
    }

    private void refreshDanmaku() {
        // Walks all visible adapter positions, header and footer included, which notifyDanmakuAt
        // skips. The i >= 0 check ends the loop at once when NO_POSITION (-1) comes back.
        for (int i = layoutManager.findFirstVisibleItemPosition(); i >= 0 && i <= layoutManager.findLastVisibleItemPosition(); i++) {
            notifyDanmakuAt(i);
        }
    }

    private void applyScreenLight() {
        // The stored light flag keeps the screen on; cleared, the system timeout applies again.
        if (ReadPrefs.isReadLightChanged(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Switches between reel and paged reading when the stored read mode changed.
     */
    private void applyReadMode() {
        // A stored read mode of true means paged, so reel is its inverse.
        boolean reel = !ReadPrefs.isReadMode(this);
        if (reel != presenter.isHorizontalMode()) {
            List<ChapterPage> pages = new ArrayList<>(adapter.getData());
            // initPage is one-based, so a current page at data index 4 gives 5 and
            // setHorizontalMode scrolls to index 4. A page not in the list gives 0, which is
            // clamped to the first page.
            presenter.setHorizontalMode(reel, pages, pages.indexOf(presenter.getCurrentPage()) + 1);
        }
        // The setting view is updated even when the mode did not change.
        settingView.updatePageMode(true, !reel);
    }

    private void toggleOrientation() {
        int orientation = ReadPrefs.getOrientation(this) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        ReadPrefs.setOrientation(this, orientation);
        // The position is saved before the orientation request, which may recreate the activity.
        // onSaveInstanceState keeps it for the restart as well.
        updateLastPageId();
        setRequestedOrientation(orientation);
    }

    private void goLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a real page is kept. Otherwise the restart falls back to the intent's ids or the
        // stored last position.
        if (presenter != null && presenter.getCurrentChapter() != null && isRealPage(presenter.getCurrentPage())) {
            outState.putString(EXTRA_CHAPTER_ID, presenter.getCurrentChapter().getChapterId());
            outState.putString(EXTRA_PAGE_ID, presenter.getCurrentPage().getPageId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter is null when onCreate stopped early for a taken-down comic.
        if (adapter != null) {
            // Back from the wallet, the fee pages show the balance as it is now.
            refreshGoldBalance();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // presenter is null when onCreate stopped early, and then there is nothing to save.
        if (presenter != null) {
            updateLastPageId();
            recorder.finishReading();
        }
    }

    @Override
    protected void onDestroy() {
        // Null for the same early stop in onCreate.
        if (statusView != null) {
            statusView.release();
        }
        super.onDestroy();
    }

    /**
     * The comic detail screen reads back the last chapter, the chapters with changed buy or read
     * state and the auto-buy flag.
     */
    @Override
    public void finish() {
        // The same early-stop case: no presenter, so no result.
        if (presenter == null) {
            super.finish();
            return;
        }
        Intent data = new Intent();
        if (presenter.getCurrentChapter() != null) {
            data.putExtra("extra_last_read_chapter", presenter.getCurrentChapter());
        }
        if (presenter.getChapterList() != null) {
            // The whole chapter list goes back, with its read flags, copied into a Serializable
            // ArrayList.
            data.putExtra("extra_chapter_change_status", new ArrayList<>(presenter.getChapterList()));
        }
        data.putExtra(EXTRA_AUTO_BUY, presenter.isAutoBuy());
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys turn pages only when the setting allows it and the menu is closed. Returning
        // true keeps the system volume unchanged.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                && ReadPrefs.isReadVolumeSwitch(this) && !isMenuVisible()) {
            presenter.onVolumeKey(keyCode == KeyEvent.KEYCODE_VOLUME_UP);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ReadContract.ReadView

    @Override
    public void dismissDialog(Dialog dialog) {
        DialogUtils.dismissDialog(dialog);
    }

    @Override
    public Dialog showDialog(String message) {
        return DialogUtils.createLoadingDialog(this, message, true, null);
    }

    @Override
    public void showMessage(String message) {
        DialogUtils.showToast(this, message, false);
    }

    @Override
    public void displayPages(List<ChapterPage> pageList, int initPage) {
        presenter.displayPages(pageList, initPage);
    }

    @Override
    public void showPages(List<ChapterPage> pageList, boolean append, boolean reverse) {
        // With append, the next chapter's pages go after the loaded ones; otherwise the previous
        // chapter's pages go in front.
        if (append) {
            adapter.addData(pageList, true);
        } else {
            // Read before the insert, because afterwards the same position would point into the
            // new pages.
            int first = layoutManager.findFirstVisibleItemPosition();
            adapter.addData(pageList, false);
            // E.g. with the header in view and 15 pages inserted, the list scrolls to data index
            // 15, the page that was first before the insert.
            if (first <= adapter.getHeaderCount()) {
                // Keeps the page in view when the previous chapter arrives above it.
                scrollToPage(pageList.size());
            }
        }
    }

    @Override
    public void showPagesAt(int position, List<ChapterPage> data, int offset) {
        // A new adapter also resets the "no more" states of the header and the footer.
        setupAdapter(data);
        // Runs after the new layout, so the current page and chapter come from what is now shown.
        scrollToPage(offset - 1);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                onReadPositionChanged();
            }
        });
    }

    /**
     * Replaces the fee page of the chapter just bought with its pages. The position is where the
     * fee page stood when the purchase began; a chapter loaded before it since then moves it on.
     */
    @Override
    public void showPagesAt(int position, List<ChapterPage> data) {
        // The fee page is found again by a null page id and the bought chapter's index. A match
        // overrides the position passed in.
        List<ChapterPage> pages = adapter.getData();
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getPageId() == null && pages.get(i).getChapterIndex() == data.get(0).getChapterIndex()) {
                position = i;
                break;
            }
        }
        // When found, or when the old position is still in range, the fee page is replaced in
        // place. Otherwise the whole list becomes the bought chapter's pages from its first page.
        if (position >= 0 && position < pages.size()) {
            pages.remove(position);
            pages.addAll(position, data);
            adapter.refresh();
        } else {
            showPagesAt(0, data, 1);
        }
    }

    @Override
    public void toggleMenu() {
        setMenuVisible(!isMenuVisible());
    }

    @Override
    public void setMenuVisible(boolean visible) {
        // Kept in the presenter's state; onCreate passes state.showMenu to the first call.
        presenter.getDataSource().showMenu = visible;
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        menuContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            titleView.hideMenuList();
        }
    }

    @Override
    public boolean isMenuVisible() {
        // The container's visibility decides whether the menu counts as open, not the stored flag.
        return menuContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public void scrollBy(int distance) {
        recyclerView.smoothScrollBy(0, distance);
    }

    @Override
    public void scrollToNextPage() {
        // Clamped to the last item, e.g. with 10 items and the first visible at 9 it stays at 9.
        recyclerView.smoothScrollToPosition(Math.min(adapter.getItemCount() - 1, layoutManager.findFirstVisibleItemPosition() + 1));
    }

    @Override
    public void scrollToPreviousPage() {
        // Clamped at position 0, the header.
        recyclerView.smoothScrollToPosition(Math.max(0, layoutManager.findFirstVisibleItemPosition() - 1));
    }

    @Override
    public void setHorizontalMode(boolean horizontal, List<ChapterPage> pageList, int initPage) {
        setupAdapter(pageList);
        // initPage is one-based and is turned into a data index here.
        scrollToPage(initPage - 1);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showState(int state) {
        // State 0 shows the loading view and 3 means an error; any other state hides both views.
        loadingView.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        boolean error = state == 3;
        // With pages already shown, an error only gives a toast and the pages stay.
        errorView.setVisibility(error && adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
        if (error && !adapter.getData().isEmpty()) {
            DialogUtils.showToast(this, R.string.mkz_loading_error, false);
        }
    }

    @Override
    public void refreshView() {
        footerView.setRecommendList(presenter.getRecommendComics());
    }

    @Override
    public void refreshGoldBalance() {
        // Rebinds all items, so fee pages read the balance again.
        adapter.refresh();
    }

    @Override
    public void toggleNextLoading() {
        adapter.setLoadFailed(false);
    }

    @Override
    public void togglePreviousLoading() {
        adapter.setReadMode(false);
    }

    @Override
    public void showNextLoading() {
        adapter.setLoadFailed(true);
    }

    @Override
    public void showPurchaseHint() {
        DialogUtils.showToast(this, R.string.mkz_read_purchase_hint, false);
    }

    @Override
    public Context getContext2() {
        return this;
    }

    // ReadContract2.ReadView (favorite)

    @Override
    public BaseRxActivity getActivity() {
        return this;
    }

    @Override
    public <T> Observable.Transformer<T, T> applySchedulers() {
        // Only ends the favorite streams at onDestroy; no scheduler is set here.
        return bindUntilEvent(ActivityEvent.DESTROY);
    }

    @Override
    public String getString3(int id) {
        return getString(id);
    }

    @Override
    public void showToast(String text) {
        showMessage(text);
    }

    @Override
    public void showConfirmDialog(String text, DialogInterface.OnClickListener listener) {
        DialogUtils.showConfirmDialog(this, "", text, listener, null);
    }

    @Override
    public void setFavoriteState(int status) {
        // Status 1 means favorited.
        titleView.setFavoriteIcon(status == 1);
        footerView.setFavorite(status == 1);
    }

    @Override
    public void navigateToLogin() {
        goLogin();
    }

    // ReadContract.ReadRecord: a chapter being read is kept as read.

    @Override
    public void onChapterRead(String comicId, String chapterId) {
        // Chapter ids not in the list are ignored. A found chapter is flagged read in memory, so
        // finish returns it with the flag, and it is saved in the read records.
        List<ChapterInfo> chapters = presenter.getChapterList();
        int index = chapters == null ? -1 : indexOfChapter(chapters, chapterId);
        if (index >= 0) {
            chapters.get(index).setRead(true);
            ReadRecordUtils.saveReadRecord(chapters.get(index), comicId);
        }
    }

    // ChapterPageAdapter.ActionListener

    @Override
    public void onBuyChapter(boolean autoBuy, int position, ChapterPage page, int cost) {
        // The chapter index comes from the fee page. When the pages arrive, showPagesAt looks for
        // the fee page again instead of trusting this position.
        presenter.buyAndLoadChapter(autoBuy, position, page.getChapterIndex(), cost);
    }

    @Override
    public void onChapterErrorClick(int chapterIndex) {
        FeedbackDialog.newInstance(this, "103", comic.getComicId()).show(getSupportFragmentManager(), "feedback");
    }

    @Override
    public void onReloadChapter(int chapterIndex) {
        // Chapter indexes below totalPages, which onCreate set to the start chapter's index,
        // reload as the previous chapter; any other index resets the presenter's state.
        if (chapterIndex < presenter.getDataSource().totalPages) {
            presenter.reloadPreviousChapter();
        } else {
            presenter.resetState();
        }
    }

    @Override
    public void onPageFeedback(ChapterPage page) {
        FeedbackDialog.newInstance(this, "103", page.getPageId()).show(getSupportFragmentManager(), "feedback");
    }

    @Override
    public int getChapterCount() {
        List<ChapterInfo> chapters = presenter.getChapterList();
        // 0 while no chapter list is loaded.
        return chapters == null ? 0 : chapters.size();
    }

    @Override
    public void onBuyVipClick() {
        startActivityForResult(new Intent(this, ChargeVipActivity.class), REQUEST_BUY_VIP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the VIP plans a fee page opened: a new VIP member reads that chapter.
        if (requestCode == REQUEST_BUY_VIP && UserManager.getInstance().isVip() && presenter.getCurrentPage() != null) {
            presenter.reloadChaptersAndOpen(presenter.getCurrentPage().getChapterIndex());
        }
    }

    @Override
    public void onInsufficientBalance() {
        DialogUtils.showToast(this, R.string.mkz_read_balance_less_to_charge, false);
        startActivity(new Intent(this, MyAccountActivity.class));
    }

    @Override
    public void onUseTicket(ChapterPage page, int position) {
        presenter.useReadTicket(page, position);
    }

    @Override
    public void onGetTicket(ChapterPage page) {
        DialogUtils.showToast(this, R.string.mkz_read_no_ticket, false);
    }

    // View.OnClickListener: retry and the logged-out buttons of fee pages

    @Override
    public void onClick(View v) {
        // Retry: with no chapters the whole start runs again. Otherwise the chapter whose index is
        // in totalPages opens again.
        if (v == errorView) {
            if (ListUtils.isEmpty(presenter.getChapterList())) {
                presenter.initialize();
            } else {
                presenter.openChapter(presenter.getDataSource().totalPages);
            }
        } else {
            goLogin();
        }
    }

    // ReadTitleView.OnTitleClickListener (also used by the more popup)

    @Override
    public void onTitleMenuClick(View v, int i) {
        // The codes come from the title view and the more popup. 6 and any unknown code do
        // nothing.
        switch (i) {
            case 1:
                onBackPressed();
                break;
            case 2:
                favoritePresenter.toggleFavorite(false);
                break;
            case 3:
                FeedbackDialog.newInstance(this, "103", comic.getComicId()).show(getSupportFragmentManager(), "feedback");
                break;
            case 4:
                // CLEAR_TOP returns to an existing MainActivity and closes the activities above
                // it, this reader included.
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case 5:
                startActivity(StartCacheActivity.createIntentWithId(this, comic.getComicId(), presenter.isAutoBuy(), true));
                break;
            case 7:
                startActivity(ComicDetailActivity.newIntent(comic.getComicId()));
                break;
            default:
                break;
        }
    }

    // ReadSettingView.OnSettingClickListener

    @Override
    public void onMenuClick(View v, int i) {
        switch (i) {
            case 1:
                // The directory needs chapters and a current page. It is built once and reused.
                if (ListUtils.isNotEmpty(presenter.getChapterList()) && presenter.getCurrentPage() != null) {
                    if (directoryPopup == null) {
                        directoryPopup = new ReadDirectoryPopup(this, presenter, comic);
                    }
                    directoryPopup.show();
                }
                break;
            case 2:
                QualityDialogFragment.newReadQualityDialog(this).show(getSupportFragmentManager(), "quality");
                break;
            case 3:
            // Codes 3 and 5 both open the setting popup.
            case 5:
                settingPopup.show();
                break;
            case 4:
                toggleOrientation();
                break;
            case 7:
                // The toggled stored flag drives both the switch label, inverted, and the
                // keep-screen-on flag.
                ReadPrefs.toggleReadLight(this);
                settingView.setLightSwitchText(!ReadPrefs.isReadLightChanged(this));
                applyScreenLight();
                break;
            case 8:
                // The switch state of the setting view becomes the stored setting, then the
                // visible pages redraw their danmaku.
                ReadPrefs.setBarrageEnabled(this, settingView.getDanmakuStatus());
                refreshDanmaku();
                break;
            case 9:
                ChapterPage talkPage = presenter.getCurrentPage();
                // Sending needs a login and a real page. On a fee or placeholder page nothing
                // opens.
                if (UserManager.getInstance().isLoggedOut()) {
                    goLogin();
                } else if (isRealPage(talkPage)) {
                    // The status is passed as an empty string, and the talk type and page status
                    // as 0.
                    showTalkEditor(this, UserManager.getInstance().getSign(), UserManager.getInstance().getUid(),
                            comic.getComicId(), talkPage.getChapterId(), talkPage.getPageId(), "", 0, 0);
                }
                break;
            case 10:
                applyReadMode();
                break;
            case 11:
                // The same as the title menu's cache entry.
                onTitleMenuClick(v, 5);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMenuToggle(View v, boolean next) {
        ChapterPage page = presenter.getCurrentPage();
        // The neighbouring chapter by index, counted from 0 when there is no current page. E.g.
        // chapter 0 and previous gives -1, which only shows a toast.
        int target = (page == null ? 0 : page.getChapterIndex()) + (next ? 1 : -1);
        if (target < 0 || target >= getChapterCount()) {
            DialogUtils.showToast(this, next ? R.string.mkz_read_no_next : R.string.mkz_read_no_pre, false);
        } else {
            presenter.openChapter(target);
        }
    }

    // ReadSettingView.OnProgressChangeListener: the seek bar moves within the current chapter.

    @Override
    public void onProgressChanging(int page, int total) {
    }

    @Override
    public void onProgressStopped(int page, int total) {
        ChapterPage current = presenter.getCurrentPage();
        List<ChapterPage> pages = adapter.getData();
        // Looks among the loaded pages for the one in the current chapter with the chosen page
        // index. With no match the list stays where it is.
        for (int i = 0; current != null && i < pages.size(); i++) {
            if (pages.get(i).getChapterIndex() == current.getChapterIndex() && pages.get(i).getPageIndex() == page) {
                scrollToPage(i);
                break;
            }
        }
    }

    // ReadFooterView.OnFooterClickListener

    @Override
    public void onFooterClick(View v, int i) {
        // Only code 1, the favorite button, is handled.
        if (i == 1) {
            favoritePresenter.toggleFavorite(false);
        }
    }

    // ReadSettingPopup.ReadSettingListener

    @Override
    public void onReadModeChanged() {
        applyReadMode();
    }

    @Override
    public void onScreenModeChanged() {
        // The popup is dismissed before the orientation request, which may recreate the activity.
        settingPopup.dismiss();
        toggleOrientation();
    }

    @Override
    public void onStatusBarChanged() {
        statusView.setVisibility(ReadPrefs.isReadBottomTip(this) ? View.VISIBLE : View.GONE);
    }

    // QualityDialogFragment.QualityListener: the current chapter is loaded again in the new quality.

    @Override
    public void onQualityChanged() {
        // The label follows the stored quality.
        settingView.setQualityText(ReadPrefs.getReadQuality(this).getLabel());
        ChapterPage page = presenter.getCurrentPage();
        if (isRealPage(page) && ListUtils.isNotEmpty(presenter.getChapterList())) {
            // The current chapter's index goes into totalPages before resumeReading, e.g. a page
            // of chapter 7 sets 7.
            presenter.getDataSource().totalPages = page.getChapterIndex();
            presenter.resumeReading(comic.getComicName());
        }
    }

    // com.umeng.umzid.cache.ReadContract.ReadCallback: a danmaku sent on the page being read

    @Override
    public void showTalkEditor(BaseRxActivity activity, final String authcode, final String userId, final String comicId,
                               final String chapterId, final String pageId, String talkStatus, final int talkType,
                               final int pageStatus) {
        // A plain EditText inside an alert dialog. The text is trimmed when the send button is
        // pressed.
        final EditText input = new EditText(activity);
        input.setHint(R.string.read_talk_hint);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.read_talk_title)
                .setView(input)
                .setNegativeButton(R.string.read_talk_cancel, null)
                .setPositiveButton(R.string.read_talk_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String content = input.getText().toString().trim();
                        // The request runs on the io scheduler and returns on the main thread, and
                        // the lifecycle binding drops it once the activity ends. Success adds the
                        // danmaku locally; a failed result shows the server's message, and an
                        // error shows a fixed one.
                        talkRepository.sendPageTalk(userId, authcode, comicId, chapterId, pageId, content, talkType, pageStatus)
                                .compose(ReadActivity.this.<BaseResult>bindToLifecycle())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<BaseResult>() {
                                    @Override
                                    public void call(BaseResult result) {
                                        if (result.isSuccess()) {
                                            onTalkResult(content, pageId);
                                        } else {
                                            showMessage(result.getMessage());
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        showMessage(getString(R.string.read_talk_failed));
                                    }
                                });
                    }
                })
                .show();
    }

    /**
     * The danmaku sent joins the page's list, is kept in the local danmaku store and runs over the
     * page.
     */
    @Override
    public void onTalkResult(String content, String pageId) {
        UserManager user = UserManager.getInstance();
        // The VIP flag is sent as "1" or "0". The avatar is null when there is no user info.
        TalkInfo talk = new TalkInfo(pageId, user.getUid(), content, user.isVip() ? "1" : "0",
                user.getUserInfo() == null ? null : user.getUserInfo().getAvatar());
        TalkInfoCacheWriter.saveTalkInfo(comic.getComicId(), pageId, talk);
        List<ChapterPage> pages = adapter.getData();
        for (int i = 0; i < pages.size(); i++) {
            // Every loaded page with that id gets the danmaku. Its adapter position is the data
            // index plus the header count.
            if (pageId.equals(pages.get(i).getPageId())) {
                pages.get(i).talkInfoList.add(talk);
                notifyDanmakuAt(i + adapter.getHeaderCount());
            }
        }
    }
}
