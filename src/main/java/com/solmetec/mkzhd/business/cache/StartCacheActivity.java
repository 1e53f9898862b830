/*
 * Lets the user pick chapters of one comic to download for offline reading, then records the
 * choice and starts CacheService. A static factory either stores a JSON snapshot of the comic in
 * the static sharedDetailJson or puts a comic id in the extras; onCreate calls readIntentExtras,
 * which loads chapter sizes (and, with an id, the detail and chapter list) before bindChapters
 * builds the grid from stored cache records and read history. Taps and select-all go through
 * updateSelection, which recomputes selectedDiskConsume and pendingPurchase. The cache button
 * leads to purchase, login or startCacheWithChecks, then startCaching saves a ComicCacheBean and
 * startCacheService writes chapter records off the main thread.
 */
package com.solmetec.mkzhd.business.cache;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.umeng.umzid.cache.StorageUtils;
import com.umeng.umzid.cache.SafeDiskCache;
import com.umeng.umzid.cache.ScreenUtils;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.FileUtils;
import com.umeng.umzid.cache.CalendarUtils;
import com.umeng.umzid.cache.NetworkUtil;
import com.umeng.umzid.cache.Prefs;
import com.umeng.umzid.cache.CacheListFragment;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.CacheControlUtil;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func3;
import rx.schedulers.Schedulers;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.bean.ChapterSizeInfo;
import com.solmetec.mkzhd.bean.ComicDetail;
import com.solmetec.mkzhd.bean.ComicDetailResult;
import com.solmetec.mkzhd.business.cache.data.CacheManager;
import com.solmetec.mkzhd.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkzhd.business.cache.data.ChapterCachePage;
import com.solmetec.mkzhd.business.cache.data.ComicCacheBean;
import com.solmetec.mkzhd.business.cache.data.ReadRecord;
import com.solmetec.mkzhd.business.cache.data.ReadRecordUtils;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.business.read.ChapterLoader;
import com.solmetec.mkzhd.business.read.QualityDialogFragment;
import com.solmetec.mkzhd.business.read.ReadPrefs;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.CommonUtils;
import com.solmetec.mkzhd.common.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 缓存目录页，支持缓存部分章节功能
 */
public class StartCacheActivity extends BaseRxActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, QualityDialogFragment.QualityListener {
    /**
     * Intent extra keys read by readIntentExtras; EXTRA_COMIC_DETAIL carries a comic id string,
     * not a serialized detail object.
     */
    public static final String EXTRA_MERGE_DATA = "extra_merge_data";
    public static final String EXTRA_COMIC_DETAIL = "comic";
    public static final String EXTRA_AUTO_CACHE = "extra_auto_cache";
    public static final String EXTRA_PORTRAIT = "extra_is_portrait";
    /**
     * Request codes that onActivityResult matches to decide whether to reload chapters after login
     * or to start caching after a purchase.
     */
    private static final int REQUEST_LOGIN = 101;
    private static final int REQUEST_BUY_CACHE = 102;
    /**
     * Static, so it is shared by every instance of this activity: createIntent sets it and both
     * id-based factories clear it, and readIntentExtras prefers it over the id extra, so the
     * factory called last decides where the data comes from.
     */
    private static String sharedDetailJson;

    /**
     * When true, chapters whose stored cache status is 50 are carried into the new records in
     * bindChapters, and their pages are saved again in prepareCacheRecords.
     */
    private boolean mergeData;
    /**
     * Only passed on to BuyCacheChapterActivity when a purchase screen is opened.
     */
    private boolean autoCache;
    /**
     * When true, readIntentExtras asks for landscape orientation.
     */
    private boolean isPortrait;

    private TextView sizeUsageView;
    private TextView sizeRemainView;
    private TextView finishView;
    private TextView latestChapterView;
    private TextView sortView;
    private GridView gridLayout;
    private TextView selectionView;
    private TextView selectAllView;
    private TextView cacheSelectedView;
    /**
     * Starts as an empty placeholder in onCreate and is replaced by bindChapters, so getItems()
     * checks elsewhere see an empty list rather than a null adapter before loading finishes.
     */
    ChapterDirectoryAdapter cacheAdapter;
    //需要购买的书籍
    private List<ChapterCacheInfo> pendingPurchase;

    /**
     * Detail plus chapter list; set by readIntentExtras and rebuilt by loadChapterList with a
     * fresh chapter list.
     */
    private ComicDetailResult comicDetail;

    /**
     * 章节列表
     */
    private List<ChapterInfo> chapterList;

    /**
     * 章节列表是否升序
     */
    private boolean sortAscending;
    /**
     * 设备可用空间
     */
    private long freeDiskSpace;
    /**
     * 选中章节消耗的磁盘大小
     */
    private long selectedDiskConsume;

    /**
     * 是否全选
     */
    private boolean allSelected;

    /**
     * Read history for this comic, loaded in bindChapters and used only to flag grid items as
     * read.
     */
    private List<ReadRecord> readRecords;

    /**
     * The whole result is serialized to JSON into the static field rather than into the extras, so
     * the returned intent carries only EXTRA_AUTO_CACHE; merge and portrait flags then read as
     * false. A null result leaves any earlier snapshot in place.
     */
    public static Intent createIntent(Context context, ComicDetailResult comicDetailResult, boolean autoCache) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, StartCacheActivity.class);
        if (comicDetailResult != null) {
            sharedDetailJson = new Gson().toJson(comicDetailResult).toString();
        }
        intent.putExtra(EXTRA_AUTO_CACHE, autoCache);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Clearing the static snapshot makes readIntentExtras take the network branch, which loads
     * detail, sizes and chapters for the given id.
     */
    public static Intent createIntentWithId(Context context, String id, boolean autoCache, boolean mergeData) {
        Intent intent = new Intent(context, StartCacheActivity.class);
        intent.putExtra(EXTRA_COMIC_DETAIL, id);
        intent.putExtra(EXTRA_AUTO_CACHE, autoCache);
        intent.putExtra(EXTRA_MERGE_DATA, mergeData);
        sharedDetailJson = null;
        return intent;
    }

    /**
     * Same as createIntentWithId plus EXTRA_PORTRAIT, which makes readIntentExtras request
     * landscape orientation.
     */
    public static Intent createPortraitIntent(Context context, String id, boolean autoCache, boolean mergeData, boolean portrait) {
        Intent intent = new Intent(context, StartCacheActivity.class);
        intent.putExtra(EXTRA_COMIC_DETAIL, id);
        intent.putExtra(EXTRA_AUTO_CACHE, autoCache);
        intent.putExtra(EXTRA_MERGE_DATA, mergeData);
        intent.putExtra(EXTRA_PORTRAIT, portrait);
        sharedDetailJson = null;
        return intent;
    }

    /**
     * Wires views and listeners, then starts the asynchronous loads; the grid gets its adapter
     * only later in bindChapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mkz_title_select_chapter);
        applyWindowStyle();
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.mkz_activity_cache_start);
        // Both the image view and the title back button just close the screen.
        findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sizeUsageView = (TextView) findViewById(R.id.tv_size_usage);
        sizeRemainView = (TextView) findViewById(R.id.tv_size_remain);

        findViewById(R.id.cache_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //修改视图头部距离顶部高度
        int h = ScreenUtils.getStatusBarHeight(this);
        // Top padding is the status bar height plus 12 dp, so the title sits below the status bar;
        // for example a 72 px status bar with 12 dp converting to 36 px gives 108 px.
        findViewById(R.id.title_cache).setPadding(ScreenUtils.dp2px(this,0), h + ScreenUtils.dp2px(this,12), ScreenUtils.dp2px(this,0), ScreenUtils.dp2px(this,0));

        finishView = (TextView) findViewById(R.id.tv_finish);
        latestChapterView = (TextView) findViewById(R.id.latest_chapter);
        sortView = (TextView) findViewById(R.id.tv_sort);
        // Initial label, icon and sortAscending must match the ascending state that toggleSort
        // switches away from on the first tap.
        sortView.setText(R.string.mkz_sort_asc);
        sortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_detail_sort_up, 0);
        sortView.setOnClickListener(this);
        sortAscending = true;

        gridLayout = (GridView) findViewById(R.id.grid_layout);
        selectionView = (TextView) findViewById(R.id.tv_selection);
        findViewById(R.id.btn_select_all).setOnClickListener(this);
        selectAllView = (TextView) findViewById(R.id.tv_select_all);

        findViewById(R.id.btn_cache_selected).setOnClickListener(this);
        cacheSelectedView = (TextView) findViewById(R.id.tv_cache_selected);
        // Placeholder adapter, not yet attached to the grid; bindChapters replaces it.
        cacheAdapter = new ChapterDirectoryAdapter(this, new ArrayList<ChapterCacheInfo>());
        // readIntentExtras starts the chapter loading while loadDiskUsage fills freeDiskSpace in
        // parallel; neither waits for the other.
        readIntentExtras();
        loadDiskUsage();
        // The back buttons on the progress and error layouts are hidden, leaving the title back
        // button as the way out.
        findViewById(R.id.btn_progress_back).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_error_back).setVisibility(View.INVISIBLE);
    }

    /**
     * Handles returns from the login screen and the purchase screen started by this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            // Result code 32 from the login screen triggers a refresh of the detail page and a
            // chapter reload, whose callback reruns checkPurchase with the new account.
            if (resultCode == 32 && comicDetail != null) {
                ComicDetailActivity.requestRefresh(comicDetail.getComicDetail().getComicId());
                loadChapterList();
            }
        } else if (requestCode == REQUEST_BUY_CACHE) {
            // After a successful purchase every chapter in pendingPurchase is marked bought before
            // startCacheWithChecks runs on the current selection, so the bought state is in place
            // when caching starts.
            if (resultCode == RESULT_OK && cacheAdapter != null) {
                if (pendingPurchase != null) {
                    for (ChapterCacheInfo info : pendingPurchase) {
                        info.setHasBought();
                    }
                }
                startCacheWithChecks(cacheAdapter.getSelectedChapters());
            }
        }
    }

    /**
     * Reloads the chapter list with the default network cache policy, rebuilds comicDetail around
     * it, then lets checkPurchase decide between purchasing and caching.
     */
    private void loadChapterList() {
        ChapterLoader.loadChapters(this, comicDetail.getComicDetail().getComicId(), CacheControlUtil.netCacheDefault,
                comicDetail.getComicDetail())
                .compose(this.<List<ChapterInfo>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ChapterInfo>>() {
                    @Override
                    public void call(List<ChapterInfo> chapters) {
                        comicDetail = new ComicDetailResult(comicDetail.getComicDetail(), chapters, null);
                        checkPurchase();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        //刷新失败
                    }
                });
    }

    /**
     * On a computation thread, copies VIP flag, price and bought status from the fresh chapter
     * list onto each grid item by chapter id, then rebuilds pendingPurchase from the selected
     * items. It emits true when anything still needs buying, which opens the purchase screen;
     * otherwise caching starts at once.
     */
    private void checkPurchase() {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<ChapterInfo> chapterInfoList = comicDetail.getChapterInfoList();
                Map<String, ChapterInfo> chapterInfoMap = new HashMap<>();
                for (ChapterInfo info : chapterInfoList) {
                    chapterInfoMap.put(info.getChapterId(), info);
                }
                for (ChapterCacheInfo cacheInfo : cacheAdapter.getItems()) {
                    ChapterInfo info = chapterInfoMap.get(cacheInfo.getChapterId());
                    // The flags are stored as strings: "1" for VIP or bought, "0" otherwise.
                    if (info.isVip()) {
                        cacheInfo.setIsVip("1");
                    } else {
                        cacheInfo.setIsVip("0");
                    }
                    cacheInfo.setPrice(info.getPrice());
                    if (info.hasBought()) {
                        cacheInfo.setBuyStatus("1");
                    } else {
                        cacheInfo.setBuyStatus("0");
                    }
                }
                pendingPurchase = new ArrayList<>();
                boolean isVip = UserManager.getInstance().isVip();
                for (ChapterCacheInfo info : cacheAdapter.getSelectedChapters()) {
                    // Because && binds tighter than ||, the condition reads bought, or price 0, or
                    // (VIP chapter and VIP user); a chapter that passes none of these needs
                    // buying. For example a priced, unbought VIP chapter with a non-VIP user goes
                    // into pendingPurchase.
                    if (info.hasBought()   //已经购买
                            || info.getPrice() == 0    //免费章节
                            || info.isVip() && isVip) { //VIP漫画且已经是VIP
                    } else {
                        pendingPurchase.add(info);
                    }
                }
                return !pendingPurchase.isEmpty();
            }
        })
                .compose(this.<Boolean>bindToLifecycle())
                .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean pending) {
                        // With nothing to buy this calls startCaching directly, without the pool,
                        // disk and network checks that startCacheWithChecks performs.
                        if (pending) {
                            StartCacheActivity.this.startActivityForResult(BuyCacheChapterActivity.createIntent(StartCacheActivity.this,
                                    comicDetail.getComicDetail().getComicName(),
                                    comicDetail.getComicDetail().getComicId(),
                                    autoCache, pendingPurchase), REQUEST_BUY_CACHE);
                        } else {
                            startCaching(cacheAdapter.getSelectedChapters());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * 读取Intent参数。
     */
    private void readIntentExtras() {
        // Reads the flags, then loads data by one of two paths: the static JSON snapshot when
        // present, else the comic id extra. With neither, nothing is loaded and the grid stays
        // empty.
        Intent intent = this.getIntent();
        mergeData = intent.getBooleanExtra(EXTRA_MERGE_DATA, false);
        autoCache = intent.getBooleanExtra(EXTRA_AUTO_CACHE, false);
        isPortrait = intent.getBooleanExtra(EXTRA_PORTRAIT, false);
        if (isPortrait) {
            StartCacheActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        //获得当前的下载品质
        final String quality = ReadPrefs.getCacheQuality(this).getUrlSuffix();
        // Snapshot path: the chapter list comes from the JSON, so only the sizes for the current
        // quality are fetched.
        if (sharedDetailJson != null) {
            String json = sharedDetailJson;
            comicDetail = new Gson().fromJson(json, ComicDetailResult.class);
            chapterList = comicDetail.getChapterInfoList();
            fetchChapterSizes(quality, comicDetail.getComicDetail().getComicId())
                    .subscribe(new Action1<List<ChapterSizeInfo>>() {
                        @Override
                        public void call(List<ChapterSizeInfo> sizeList) {
                            // The size list is walked forwards while chapterList is walked
                            // backwards, which pairs them when sizes arrive in reverse chapter
                            // order. With chapters [A, B, C] and sizes [C, B, A], i=0 pairs with
                            // j=2 and C matches directly. A mismatch falls back to a linear search
                            // by id. The loop stops when either list runs out, so sizes beyond the
                            // chapter count are ignored.
                            int j = chapterList.size() - 1;
                            for (int i = 0; i < sizeList.size() && j >= 0; i++, j--) {
                                ChapterSizeInfo size = sizeList.get(i);
                                ChapterInfo chapter = chapterList.get(j);
                                if (size.getChapterId().equals(chapter.getChapterId())) {
                                    chapter.setChapterSizeInfo(quality, size.getSize());
                                } else {
                                    for (ChapterInfo info : chapterList) {
                                        if (info.getChapterId().equals(size.getChapterId())) {
                                            info.setChapterSizeInfo(quality, size.getSize());
                                            break;
                                        }
                                    }
                                }
                            }
                            // Order matters: bindChapters builds the adapter before the quality
                            // dialog can trigger onQualityChanged on its items.
                            bindChapters();
                            showQualityDialogOnce();
                            trackDownloadSelect();
                        }
                    }, new Action1<Throwable>() {
                        // Failure hides loading and content and shows the error layout.
                        @Override
                        public void call(Throwable throwable) {
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.GONE);
                            findViewById(R.id.error).setVisibility(View.VISIBLE);
                        }
                    });
        } else if (intent.hasExtra(EXTRA_COMIC_DETAIL)) {
            // Id path: only the loading animation is shown until all three requests succeed.
            String id = intent.getStringExtra(EXTRA_COMIC_DETAIL);
            //只展示loading动画
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            findViewById(R.id.mkz_loading_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.content).setVisibility(View.GONE);
            findViewById(R.id.error).setVisibility(View.GONE);
            // Detail, chapter sizes and chapter list are fetched together, each bound to the
            // lifecycle and delivered on the main thread.
            Observable<ComicDetail> detailRequest = ApiManager.getInstance(this)
                    .getComicInfo(id).compose(this.<ComicDetail>bindToLifecycle())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            // Chapters are loaded with a maxAge(600L) cache policy and no existing detail object.
            Observable<List<ChapterInfo>> chapters = ChapterLoader.loadChapters(this, id, CacheControlUtil.maxAge(600L), null)
                    .compose(this.<List<ChapterInfo>>bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            // zip emits once, after each of the three sources has emitted; an error from any of
            // them goes to the error handler below.
            Observable.zip(detailRequest, fetchChapterSizes(quality, id), chapters,
                    new Func3<ComicDetail, List<ChapterSizeInfo>, List<ChapterInfo>, ComicDetailResult>() {
                        @Override
                        public ComicDetailResult call(ComicDetail detail, List<ChapterSizeInfo> sizes,
                                                   List<ChapterInfo> chapterInfos) {
                            // Every size is applied to each chapter with the same id, so an id
                            // appearing twice in either list is handled; the cost is sizes ×
                            // chapters comparisons.
                            for (ChapterSizeInfo size : sizes) {
                                for (ChapterInfo chapter : chapterInfos) {
                                    if (chapter.getChapterId().equals(size.getChapterId())) {
                                        chapter.setChapterSizeInfo(quality, size.getSize());
                                    }
                                }
                            }
                            return new ComicDetailResult(detail, chapterInfos, null);
                        }
                    })
                    .subscribe(new Action1<ComicDetailResult>() {
                        @Override
                        public void call(ComicDetailResult result) {
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.VISIBLE);
                            findViewById(R.id.error).setVisibility(View.GONE);
                            comicDetail = result;
                            chapterList = comicDetail.getChapterInfoList();
                            bindChapters();
                            showQualityDialogOnce();
                            trackDownloadSelect();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.GONE);
                            findViewById(R.id.error).setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    /**
     * 获取章节大小信息
     */
    private Observable<List<ChapterSizeInfo>> fetchChapterSizes(String quality, String id) {
        String format;
        switch (quality) {
            case "!page-800-x":
                format = "800";
                break;
            case "!page-1000-x":
                format = "1000";
                break;
            case "!page-1200-x":
                format = "1200";
                break;
            default:
                format = "800";
                break;
        }
        return ApiManager.getInstance(this)
                .getChapterSizes(id, format, CacheControlUtil.maxAge(600L))
                .compose(this.<List<ChapterSizeInfo>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the "downloadSelect" analytics event with comic title, author and first tag once the
     * chapter grid is shown.
     */
    private void trackDownloadSelect() {
        HashMap<String, String> map = new HashMap<>();
        ComicBean comic = comicDetail.getComicDetail();
        map.put("comicTitle", comic.getComicName());
        map.put("authorTitle", comic.getAuthorName());
        map.put("themeTitle", CommonUtils.getFirstTagName(comic.getLabel()));
        MobclickAgent.onEvent(this, "downloadSelect", map);
    }

    /**
     * 弹出下载弹窗。
     */
    private void showQualityDialogOnce() {
        // The flag defaults to true, so only the first call on this install shows the quality
        // dialog; it is then written false with an asynchronous apply().
        SharedPreferences prefs = Prefs.getPreferences(this);
        if (prefs.getBoolean("mkz_first_cache", true)) {
            QualityDialogFragment fragment = QualityDialogFragment.newCacheQualityDialog(this);
            fragment.show(getSupportFragmentManager(), "quality");
            prefs.edit().putBoolean("mkz_first_cache", false).apply();
        }
    }

    /**
     * 品质改变时刷新各章节大小。
     */
    @Override
    public void onQualityChanged() {
        // Called back by QualityDialogFragment. Refetches sizes for the newly chosen quality and
        // writes them onto matching grid items.
        if (cacheAdapter != null && cacheAdapter.getItems() != null) {
            final String quality = ReadPrefs.getCacheQuality(this).getUrlSuffix();
            fetchChapterSizes(quality, comicDetail.getComicDetail().getComicId())
                    .subscribe(new Action1<List<ChapterSizeInfo>>() {
                        @Override
                        public void call(List<ChapterSizeInfo> sizeList) {
                            List<ChapterCacheInfo> chapters = cacheAdapter.getItems();
                            for (ChapterSizeInfo size : sizeList) {
                                for (ChapterCacheInfo chapter : chapters) {
                                    // Items at status 50 keep their recorded size; the others get
                                    // the new size, parsed from the string to a long.
                                    if (chapter.getChapterId().equals(size.getChapterId())
                                            && chapter.getStatus() != 50) {
                                        chapter.setChapterSizeInfo(quality, Long.parseLong(size.getSize()));
                                    }
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.GONE);
                            findViewById(R.id.error).setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    /**
     * On an io thread, reads the current size of the disk cache instance 2 (0 when none exists)
     * and the free space, then shows both formatted on the main thread.
     */
    private void loadDiskUsage() {
        Observable.fromCallable(new Callable<String[]>() {
            @Override
            public String[] call() throws Exception {
                String[] result = new String[2];
                SafeDiskCache cache = SafeDiskCache.findInstance(2);
                long cacheSize = cache != null ? cache.getCurrentSize() : 0;
                long freeSpace = StorageUtils.getCacheFreeSpace(StartCacheActivity.this);
                // Stored for updateSelection, which warns when the selected chapters need at least
                // this much space.
                freeDiskSpace = freeSpace;
                // Sizes under 1024 bytes show as "0KB"; for example 500 bytes gives "0KB", while
                // larger sizes go through formatFileSize.
                String usage = cacheSize < 1024 ? "0KB" : FileUtils.formatFileSize(cacheSize);
                String remain = FileUtils.formatFileSize(freeSpace);
                result[0] = usage;
                result[1] = remain;
                return result;
            }
        })
                .compose(this.<String[]>bindToLifecycle()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String[]>() {
            @Override
            public void call(String[] sizeStrings) {
                sizeUsageView.setText(getString(R.string.mkz_disk_usage, sizeStrings[0]));
                sizeRemainView.setText(getString(R.string.mkz_disk_remain, sizeStrings[1]));
            }
        });
    }

    /**
     * 绑定章节列表数据
     */
    private void bindChapters() {
        // Takes the last chapter of the list as the latest one; the start time is multiplied by
        // 1000 because the date format works in milliseconds.
        if (!ListUtils.isEmpty(comicDetail.getChapterInfoList())) {
            int size = comicDetail.getChapterInfoList().size();
            String currentTitle = comicDetail.getChapterInfoList().get(size - 1).getShowNumber();
            String currentTime = CalendarUtils.getDateFormat("yyyy.MM.dd")
                    .format(comicDetail.getChapterInfoList().get(size - 1).getStartTime() * 1000L);
            String completeTitle = comicDetail.getComicDetail().isFinish() ? getString(R.string.mkz_update_finish)
                    : getString(R.string.mkz_status_serialize);
            finishView.setText(completeTitle + " ");
            latestChapterView.setText(getString(R.string.mkz_latest_chapter, currentTime, currentTitle));
        }

        // Fixed four columns; item clicks go to onItemClick.
        gridLayout.setNumColumns(4);
        gridLayout.setOnItemClickListener(this);

        // We have to check the cache states of each chapter.
        List<ChapterCacheInfo> chaptersSorted = new ArrayList<>();
        String uid = UserManager.getInstance().getUid();
        String id = comicDetail.getComicDetail().getComicId();
        // Whether the comic already has a stored cache record decides whether grid items are
        // created fresh or taken from stored chapter records.
        ComicCacheBean comicCache = CacheManager.getComicCache(id);

        // Controls whether select-all and cache buttons stay enabled: true whenever the comic has
        // no stored cache, or when any stored chapter kept for the grid has status 0 or 1.
        boolean hasAnyCache = false;
        if (comicCache == null) {
            // Create chapter caches for entirely non-existing comics.
            Map<String, ChapterCacheInfo> caches = new HashMap<>();
            if (mergeData) {
                for (ChapterCacheInfo chapterCache : CacheManager.getChapterCaches(id)) {
                    if (chapterCache.getStatus() == 50) {
                        caches.put(chapterCache.getChapterId(), chapterCache);
                    }
                }
            }

            // One new record per chapter, using the current cache quality. A chapter found in the
            // merge map is created at status 50 and takes its cached page count and page size.
            for (ChapterInfo info : chapterList) {
                ChapterCacheInfo cacheInfo = ChapterCacheInfo
                        .create(uid, id, info, ReadPrefs.getCacheQuality(this).getUrlSuffix());
                ChapterCacheInfo merge = caches.get(cacheInfo.getChapterId());
                if (merge != null) {
                    cacheInfo.setStatus(50);
                    cacheInfo.setCachedPage(merge.getCachedPage());
                    cacheInfo.setPageSize(merge.getPageSize());
                }
                chaptersSorted.add(cacheInfo);
            }

            hasAnyCache = true;
        } else {
            // Stored records are kept only when their chapter id is in the current chapter list,
            // refreshed from that chapter, and shown in stored order. prepareCacheRecords saves a
            // record for every chapter, selected or not, so normally each chapter has one.
            List<ChapterCacheInfo> caches = CacheManager.getChapterCachesForComic(comicCache);
            Map<String, ChapterInfo> infos = new HashMap<>();
            for (ChapterInfo info : chapterList) {
                infos.put(info.getChapterId(), info);
            }

            for (ChapterCacheInfo cacheInfo : caches) {
                ChapterInfo info = infos.get(cacheInfo.getChapterId());
                if (info != null) {
                    if (!hasAnyCache
                            && (cacheInfo.getStatus() == 0
                            || cacheInfo.getStatus() == 1)) {
                        hasAnyCache = true;
                    }
                    cacheInfo.update(info);
                    chaptersSorted.add(cacheInfo);
                }
            }
        }
        // 查找历史阅读记录
        readRecords = ReadRecordUtils.getReadRecords(id);
        // For each read record, the first grid item with the same chapter id is marked read; the
        // inner break stops at that first match.
        if (ListUtils.isNotEmpty(chaptersSorted) && ListUtils.isNotEmpty(readRecords)) {
            for (int i = 0; i < readRecords.size(); i++) {
                ReadRecord record = readRecords.get(i);
                for (int j = 0; j < chaptersSorted.size(); j++) {
                    ChapterCacheInfo chapter = chaptersSorted.get(j);
                    if (record.getChapterId().equals(chapter.getChapterId())) {
                        chapter.setRead(true);
                        //设置章节已读
                        break;
                    }
                }
            }
        }
        // Replaces the placeholder; the selection label is reset to zero chapters and "0KB".
        cacheAdapter = new ChapterDirectoryAdapter(this, chaptersSorted);
        gridLayout.setAdapter(cacheAdapter);
        selectionView.setText(getString(R.string.mkz_chapter_cache_select, 0, "0KB"));
        // With nothing selectable, both action buttons are disabled and their labels grayed.
        if (!hasAnyCache) {
            findViewById(R.id.btn_select_all).setEnabled(false);
            selectAllView.setTextColor(getResources().getColor(R.color.mkz_gray2));
            findViewById(R.id.btn_cache_selected).setEnabled(false);
            cacheSelectedView.setTextColor(getResources().getColor(R.color.mkz_gray2));

        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to sorting, select-all or the cache button.
        switch (v.getId()) {
            case R.id.tv_sort:
                toggleSort();
                break;
            case R.id.btn_select_all:
                toggleSelectAll();
                break;
            case R.id.btn_cache_selected:
                onCacheSelectedClick();
                break;
        }
    }

    /**
     * 切换排序方式。
     */
    private void toggleSort() {
        // chapterList is reversed in place together with the adapter's items so both keep the same
        // order; prepareCacheRecords iterates chapterList when creating records.
        sortAscending = !sortAscending;
        Collections.reverse(chapterList);
        cacheAdapter.reverseChapters();
        if (sortAscending) {
            sortView.setText(R.string.mkz_sort_asc);
            sortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_detail_sort_up, 0);
        } else {
            sortView.setText(R.string.mkz_sort_desc);
            sortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_detail_sort_down, 0);
        }
    }

    /**
     * Uses allSelected from the last updateSelection to decide whether to select or clear all,
     * then recomputes labels, size and purchase list.
     */
    private void toggleSelectAll() {
        if (cacheAdapter != null && cacheAdapter.getItems() != null) {
            if (allSelected) {
                cacheAdapter.deselectAll();
            } else {
                cacheAdapter.selectAll();
            }
            updateSelection(cacheAdapter.getSelectedChapters(), cacheAdapter.countSelectable());
        }
    }

    /**
     * 当点击选中要缓存项
     */
    private void onCacheSelectedClick() {
        // Three outcomes: toast when nothing is selected; startCacheWithChecks when
        // pendingPurchase is empty; otherwise the purchase screen if logged in, or login first,
        // whose success reloads chapters and reruns checkPurchase.
        if (cacheAdapter != null && cacheAdapter.getItems() != null) {
            final List<ChapterCacheInfo> selected = cacheAdapter.getSelectedChapters();
            if (selected.isEmpty()) {
                DialogUtils.showToast(StartCacheActivity.this, R.string.mkz_toast_no_chapter,
                        false);
            } else if (ListUtils.isEmpty(pendingPurchase)) {
                startCacheWithChecks(selected);
            } else {
                if (UserManager.getInstance().isLoggedIn()) {
                    startActivityForResult(BuyCacheChapterActivity.createIntent(this,
                            comicDetail.getComicDetail().getComicName(),
                            comicDetail.getComicDetail().getComicId(),
                            autoCache, pendingPurchase), REQUEST_BUY_CACHE);
                } else {
                    startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
                }
            }
        }
    }

    /**
     * 开始缓存。
     */
    private void startCacheWithChecks(final List<ChapterCacheInfo> selected) {
        // Checks run in a fixed order and the first failure shows its message and stops: cache
        // pool space, then device space, then network. Network type 0 only shows a toast; a type
        // other than 1 with the Wi-Fi reminder on asks for confirmation; any other case starts at
        // once.
        if (!isCachePoolAvailable()) {
            DialogUtils.showCommonDialog(this, getString(R.string.mkz_cache_remind),
                    getString(R.string.mkz_cache_pool_full), false,
                    getString(R.string.mkz_sure), null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, null);
        } else if (!isDeviceSizeAvailable()) {
            DialogUtils.showCommonDialog(StartCacheActivity.this, getString(R.string.mkz_cache_remind),
                    getString(R.string.mkz_device_size_full), false,
                    getString(R.string.mkz_sure), null, null, null);
        } else {
            int netType = NetworkUtil.getNetworkType(this);
            if (netType == 0) {    //没有网络
                DialogUtils.showToast(StartCacheActivity.this, R.string.mkz_toast_no_network,
                        false);
            } else if (netType != 1 && CacheWifiPrefs.getWifiRemind(this)) { //有网络但是不是wifi
                DialogUtils.showConfirmDialog(this, getString(R.string.mkz_cache_remind),
                        getString(R.string.mkz_none_wifi_remind),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startCaching(selected);
                            }
                        }, null);
            } else {
                startCaching(selected);
            }
        }
    }

    /**
     * 检查缓存池是否有剩余空间。
     *
     * @return 是否有剩余空间
     */
    private boolean isCachePoolAvailable() {
        // Available only while the cache holds less than 99% of its maximum; for a 1000 MB maximum
        // that means under 990 MB. With no cache instance this is false, which blocks caching.
        SafeDiskCache diskCache = SafeDiskCache.findInstance(2);
        return diskCache != null && diskCache.getCurrentSize() < diskCache.getMaxSize() * 0.99;
    }

    /**
     * 检查设备是否有剩余空间。
     *
     * @return 是否有剩余空间
     */
    private boolean isDeviceSizeAvailable() {
        // Reads free space again rather than using freeDiskSpace, and needs strictly more than the
        // selected chapters' total size.
        return StorageUtils.getCacheFreeSpace(this) > selectedDiskConsume;
    }

    /**
     * Disables the cache button before the async save so repeated taps can't start it twice; it is
     * re-enabled only if saving the comic record fails. On success the service step starts and the
     * activity finishes.
     */
    private void startCaching(final List<ChapterCacheInfo> selected) {
        // 禁用按钮防止多次点击。
        findViewById(R.id.btn_cache_selected).setEnabled(false);

        Observable.fromCallable(new Callable<ComicCacheBean>() {
            @Override
            public ComicCacheBean call() throws Exception {
                return createComicCache(selected);
            }
        }).compose(this.<ComicCacheBean>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ComicCacheBean>() {
                    @Override
                    public void call(ComicCacheBean cacheBean) {

                        startCacheService(cacheBean, selected);
                        DialogUtils.showToast(StartCacheActivity.this, R.string.mkz_cache_starting, true);
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        findViewById(R.id.btn_cache_selected).setEnabled(true);
                    }
                });

        // Tracking runs right after subscribing, so it is sent whether or not the save later
        // succeeds.
        trackDownloadSelected(selected.size());
    }

    /**
     * Runs on an io thread. A new comic record counts only the selected chapters; an existing one
     * adds them, so a stored total of 5 with 3 selected becomes 8. Either way the time is set,
     * status reset to 0 and the record saved.
     */
    private ComicCacheBean createComicCache(final List<ChapterCacheInfo> selected) {
        String uid = UserManager.getInstance().getUid();
        ComicCacheBean cacheBean = CacheManager.getComicCache(comicDetail.getComicDetail().getComicId());
        if (cacheBean == null) { // first time to cache,save comic detail data.
            cacheBean = ComicCacheBean.create(uid, comicDetail.getComicDetail());
            cacheBean.setTotalChapter(selected.size());
        } else { // comic has been cached,update detail data
            cacheBean.update(comicDetail.getComicDetail());
            cacheBean.setTotalChapter(cacheBean.getTotalChapter() + selected.size());
        }
        cacheBean.setCacheTime(System.currentTimeMillis());
        cacheBean.setCacheStatus(0);
        CacheManager.saveComicCache(cacheBean);
        return cacheBean;
    }

    private void startCacheService(final ComicCacheBean cacheBean, final List<ChapterCacheInfo> selected) {
        // Not bound to the activity lifecycle, so the work continues after startCaching finishes
        // the activity. When the records are written, CacheService is started for the comic and
        // the cache list is told to refresh.
        Observable.fromCallable(new Callable<ComicCacheBean>() {
            @Override
            public ComicCacheBean call() throws Exception {
                return prepareCacheRecords(cacheBean, selected);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ComicCacheBean>() {
                    @Override
                    public void call(ComicCacheBean bean) {
                        StartCacheActivity.this.startService(
                                CacheService.createStartIntent(StartCacheActivity.this, bean.getComicId()));
                        CacheListFragment.notifyCacheChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Runs on an io thread and writes everything CacheService reads: merged pages, the comic
     * record and a chapter record for each chapter.
     */
    private ComicCacheBean prepareCacheRecords(ComicCacheBean cacheBean, List<ChapterCacheInfo> selected) {
        // Generate caching record for CacheService.
        String uid = UserManager.getInstance().getUid();
        // Each grid item at status 50 has its stored pages saved again as new page records, and
        // the merged count is added to both total and cached counts; two merged chapters turn
        // totals 3/0 into 5/2.
        if (mergeData) {
            // Merge local data before another downloading session.
            int count = 0;
            for (ChapterCacheInfo info : cacheAdapter.getItems()) {
                if (info.getStatus() == 50) {
                    List<ChapterCachePage> pages = CacheManager
                            .loadChapterPages(info.getComicId(), info.getChapterId());
                    List<ChapterCachePage> cachePages = new ArrayList<>(pages.size());
                    for (ChapterCachePage page : pages) {
                        ChapterCachePage cachePage = ChapterCachePage
                                .create(info.getUid(), info.getComicId(), info.getChapterId(),
                                        page.toChapterPage());
                        // Every copy takes the first page's image quality; an empty page list
                        // never enters this loop, so get(0) is reached only when a page exists.
                        cachePage.setImageQuality(pages.get(0).getImageQuality());
                        cachePages.add(cachePage);
                    }
                    CacheManager.saveChapterPages(cachePages);
                    count++;
                }
            }
            cacheBean.setTotalChapter(cacheBean.getTotalChapter() + count);
            cacheBean.setCachedChapter(cacheBean.getCachedChapter() + count);
        }

        // save cache bean.
        CacheManager.saveComicCache(cacheBean);
        // Selected records switch to the current uid when one is set and differs, and move to
        // status 10. Only records with an id are saved here; for a first-time comic the else
        // branch below saves every grid item, the selected ones included.
        for (ChapterCacheInfo cacheInfo : selected) {
            if (!TextUtils.isEmpty(uid) && !TextUtils.equals(uid, cacheInfo.getUid())) {
                cacheInfo.setUid(uid);
            }
            cacheInfo.setStatus(10);
            if (cacheInfo.getId() != null) {
                CacheManager.saveChapterCache(cacheInfo);
            }
        }

        // When stored chapter records exist, any chapter in chapterList without one gets a fresh
        // record, so the next bindChapters finds a record for each chapter.
        List<ChapterCacheInfo> cacheInfoList = CacheManager.getChapterCachesForComic(cacheBean);
        if (cacheInfoList != null && !cacheInfoList.isEmpty()) {
            List<ChapterCacheInfo> unSelected = new ArrayList<>();
            for (ChapterInfo info : chapterList) {
                boolean isSelected = false;
                for (ChapterCacheInfo item : cacheInfoList) {
                    if (TextUtils.equals(info.getChapterId(), item.getChapterId())) {
                        isSelected = true;
                        break;
                    }
                }
                if (!isSelected) {
                    String quality = ReadPrefs.getCacheQuality(this).getUrlSuffix();
                    unSelected.add(ChapterCacheInfo.create(uid, cacheBean.getComicId(), info, quality));
                }
            }
            if (!unSelected.isEmpty()) {
                CacheManager.saveChapterCaches(unSelected);
            }
        } else {
            // No stored chapter records yet: every grid item is saved, with the current uid
            // applied where it differs.
            List<ChapterCacheInfo> chapters = cacheAdapter.getItems();
            for (ChapterCacheInfo cacheInfo : chapters) {
                if (!TextUtils.isEmpty(uid) && !TextUtils.equals(uid, cacheInfo.getUid())) {
                    cacheInfo.setUid(uid);
                }
            }
            CacheManager.saveChapterCaches(chapters);
        }
        return cacheBean;
    }

    /**
     * Sends "downloadSelected" with the chapter count and selectedDiskConsume in bytes.
     */
    private void trackDownloadSelected(int size) {
        HashMap<String, String> map = new HashMap<>();
        ComicBean comic = comicDetail.getComicDetail();
        map.put("comicTitle", comic.getComicName());
        map.put("authorTitle", comic.getAuthorName());
        map.put("themeTitle", CommonUtils.getFirstTagName(comic.getLabel()));
        map.put("number", String.valueOf(size));
        map.put("diskSize", String.valueOf(selectedDiskConsume));
        MobclickAgent.onEvent(this, "downloadSelected", map);
    }

    /**
     * 点击列表的数据刷新。
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only statuses 0 and 1 toggle; a tap on any other status changes nothing and skips the
        // refresh. The selection is read after the toggle, so it includes this tap.
        ChapterCacheInfo info = cacheAdapter.getItem(position);
        boolean changed = false;
        if (info.getStatus() == 1) {
            info.setStatus(0);
            changed = true;
        } else if (info.getStatus() == 0) {
            info.setStatus(1);
            changed = true;
        }
        List<ChapterCacheInfo> selected = cacheAdapter.getSelectedChapters();
        if (changed) {
            cacheAdapter.notifyDataSetChanged();
            updateSelection(selected, cacheAdapter.countSelectable());
        }
    }

    private void updateSelection(List<ChapterCacheInfo> selected, int selectable) {
        // All-selected means the selected count equals the selectable count, so with nothing
        // selectable (0 of 0) the label offers to unselect all.
        allSelected = selected.size() == selectable;
        if (allSelected) {
            selectAllView.setText(R.string.mkz_cache_unselect_all);
        } else {
            selectAllView.setText(R.string.mkz_cache_select_all);
        }
        // Rebuilt on every selection change with the same needs-buying rule as checkPurchase;
        // onCacheSelectedClick uses it to choose between buying and caching.
        pendingPurchase = new ArrayList<>();
        boolean isVip = UserManager.getInstance().isVip();
        long size = 0;
        for (ChapterCacheInfo info : selected) {
            size += info.getDiskConsume();
            if (info.hasBought()   //已经购买
                    || info.getPrice() == 0    //免费章节
                    || info.isVip() && isVip) { //VIP漫画且已经是VIP
            } else {
                pendingPurchase.add(info);
            }
        }
        // Label shows the count when nothing needs buying, for example the cache text followed by
        // "(3)" for three selected chapters, and the buy label otherwise.
        if (ListUtils.isEmpty(pendingPurchase)) {    //无需要购买的章节
            if (selected.size() > 0) {
                cacheSelectedView.setText(getResources().getString(R.string.mkz_cache) + "(" + selected.size() + ")");
            } else {
                cacheSelectedView.setText(R.string.mkz_cache);
            }
        } else {
            cacheSelectedView.setText(R.string.mkz_buy_cache);
        }
        selectedDiskConsume = size;
        String diskSize = FileUtils.formatFileSize(size);
        selectionView.setText(getString(R.string.mkz_chapter_cache_select, selected.size(), diskSize));
        // Only warns; the blocking space check is made later in startCacheWithChecks.
        if (selectedDiskConsume >= freeDiskSpace) {
            DialogUtils.showToast(StartCacheActivity.this, R.string.mkz_space_not_enough, false);
        }
    }
}
