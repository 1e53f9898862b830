/*
 * Shows the cached chapters of one comic and lets the user pause or resume caching for all
 * chapters or a single one, select and delete chapters in a manage mode, and open fully cached
 * chapters in the reader. onCreate wires the views, then starts a polling load of the chapter
 * caches, subscribes to chapter updates from CacheService and reads the saved read position.
 * Integer chapter statuses drive everything: refreshCacheState scans them to decide what the
 * bottom bar offers, and clicks change them locally before sending start, pause or delete intents
 * to CacheService. Deletion rewrites the stored comic record on an io thread, then publishes the
 * comic on a static BehaviorSubject exposed through observeComic.
 */
package com.solmetec.mkzhd.business.cache;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.umzid.cache.ArrayListAdapter;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import com.umeng.umzid.cache.CacheListFragment;
import rx.functions.Func1;
import com.umeng.umzid.cache.NetworkUtil;
import rx.Observable;
import com.umeng.umzid.cache.ScreenUtils;
import com.umeng.umzid.cache.ScreenUtils2;
import rx.schedulers.Schedulers;
import com.umeng.umzid.cache.StatisticsTracker;
import rx.Subscription;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.mkzhd.MainActivity;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.business.cache.data.CacheManager;
import com.solmetec.mkzhd.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkzhd.business.cache.data.ComicCacheBean;
import com.solmetec.mkzhd.business.read.ReadActivity;
import com.solmetec.mkzhd.business.read.ReadPrefs;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.solmetec.mkzhd.common.views.MkzCircleProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class CacheDetailActivity extends BaseRxActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Request code for the reader started in openChapter; onActivityResult redraws the rows only
     * for this code.
     */
    private static final int REQUEST_READ_CHAPTER = 109;
    /**
     * Static, so it is shared by every instance of this screen; being a BehaviorSubject, it
     * replays the last comic emitted after a deletion to each new subscriber.
     */
    private static final BehaviorSubject<ComicCacheBean> comicSubject = BehaviorSubject.create();
    /**
     * Holds the interval subscription made in loadChapters so its callbacks can stop the polling
     * once a result is accepted or an error arrives.
     */
    private Subscription subscription;
    /**
     * Pair of last read chapter id and page index; both parts are "" when either is missing, and
     * getView compares only the first part to mark the matching row.
     */
    private Pair<String, String> readRecord;
    private TextView titleView;
    private TextView manageButton;
    private ListView chapterListView;
    private View selectAllButton;
    private TextView selectAllText;
    private View deleteButton;
    private TextView cacheSelectedText;
    private View startAllButton;
    private TextView startAllText;
    private View downloadDivider;
    private LinearLayout manageLayout;
    private LinearLayout cacheDetailLayout;
    private LinearLayout downloadManageLayout;
    /**
     * Full width and 50dp high, shared by both bottom bars added to cacheDetailLayout.
     */
    private FrameLayout.LayoutParams containerParams;
    private ComicCacheBean comic;
    private boolean manageMode;
    /**
     * True means the next press of the select-all button selects every row; false means it clears
     * the selection.
     */
    private boolean selectingAll = true;
    /**
     * Set by refreshCacheState when no chapter is active or paused; updateStartAllVisibility then
     * hides the start-all button and its divider.
     */
    private boolean idle;
    /**
     * True when the start-all button currently offers resuming; toggleCacheAll flips it after
     * acting, and refreshCacheState resets it from the chapter statuses.
     */
    private boolean cachePaused = false;
    private ChapterCacheAdapter chapterAdapter;
    /**
     * Previous non-empty poll result; loadChapters accepts a new result only when its size matches
     * this one.
     */
    private List<ChapterCacheInfo> cachedChapters;
    private MkzCircleProgressBar startAllProgress;
    /**
     * Set when this activity is the root of its task, so leaving it also starts MainActivity.
     */
    private boolean returnToMain = false;
    /**
     * Flips on each status-50 update, so only the first, third, fifth and so on of those updates
     * raise the cached chapter count.
     */
    private boolean completionCounted = false;

    /**
     * The comic travels as a Serializable extra under "comic"; onCreate and onNewIntent read it
     * back under the same key.
     */
    public static Intent newIntent(Context context, ComicCacheBean comic) {
        Intent intent = new Intent(context, CacheDetailActivity.class);
        intent.putExtra("comic", comic);
        return intent;
    }

    /**
     * asObservable hides the subject, so subscribers can only listen and cannot push values into
     * it.
     */
    public static Observable<ComicCacheBean> observeComic() {
        return comicSubject.asObservable();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry the comic under "comic", as newIntent builds it; the next lines
        // use comic without a null check.
        comic = (ComicCacheBean) this.getIntent().getSerializableExtra("comic");
        applyWindowStyle();
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(com.solmetec.mkzhd.R.layout.mkz_activity_cache_detail);
        findViewById(com.solmetec.mkzhd.R.id.image).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CacheDetailActivity.this.finish();
            }
        });
        this.findViewById(com.solmetec.mkzhd.R.id.white_back).setOnClickListener(this);
        this.titleView = (TextView) this.findViewById(com.solmetec.mkzhd.R.id.title_text);
        this.titleView.setText(this.comic.getComicName());
        this.cacheDetailLayout = (LinearLayout) this.findViewById(com.solmetec.mkzhd.R.id.cache_detail_layout);
        int statusHeight = ScreenUtils.getStatusBarHeight(this);
        // Top padding adds the status bar height to the 12dp margin so the title row clears the
        // status bar.
        this.findViewById(com.solmetec.mkzhd.R.id.title_parent_view).setPadding(ScreenUtils2.dp2px(this, 15.0F), statusHeight + ScreenUtils2.dp2px(this, 12.0F), ScreenUtils2.dp2px(this, 15.0F), ScreenUtils2.dp2px(this, 12.0F));
        this.manageButton = (TextView) this.findViewById(com.solmetec.mkzhd.R.id.tv_manage);
        // Stays hidden until loadChapters accepts a non-empty chapter list.
        this.manageButton.setVisibility(View.INVISIBLE);
        this.manageButton.setOnClickListener(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Both bars are inflated with no parent and added below; the manage bar starts GONE, so
        // only the download bar shows at first.
        this.manageLayout = (LinearLayout) inflater.inflate(com.solmetec.mkzhd.R.layout.mkz_layout_cache_detail_manage, null);
        this.downloadManageLayout = (LinearLayout) inflater.inflate(com.solmetec.mkzhd.R.layout.mkz_layout_cache_download_manage, null);
        this.containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 50.0F));
        this.cacheDetailLayout.addView(this.downloadManageLayout, this.containerParams);
        this.cacheDetailLayout.addView(this.manageLayout, this.containerParams);
        downloadManageLayout.findViewById(com.solmetec.mkzhd.R.id.more_layout).setOnClickListener(this);
        this.startAllProgress = (MkzCircleProgressBar) this.downloadManageLayout.findViewById(com.solmetec.mkzhd.R.id.pb_start_all);
        this.startAllButton = this.downloadManageLayout.findViewById(com.solmetec.mkzhd.R.id.start_all);
        this.downloadDivider = this.downloadManageLayout.findViewById(com.solmetec.mkzhd.R.id.download_layout_divider);
        manageLayout.setVisibility(View.GONE);
        // Starts empty; the accepted poll result from loadChapters fills it.
        this.chapterAdapter = new ChapterCacheAdapter(this, new ArrayList());
        this.chapterListView = (ListView) this.findViewById(com.solmetec.mkzhd.R.id.chapter_list);
        this.chapterListView.setAdapter(this.chapterAdapter);
        this.chapterListView.setOnItemClickListener(this);
        this.selectAllButton = this.findViewById(com.solmetec.mkzhd.R.id.btn_select_all);
        this.selectAllButton.setOnClickListener(this);
        this.selectAllText = (TextView) this.findViewById(com.solmetec.mkzhd.R.id.tv_select_all);
        this.deleteButton = this.findViewById(com.solmetec.mkzhd.R.id.btn_delete);
        this.deleteButton.setOnClickListener(this);
        this.cacheSelectedText = (TextView) this.findViewById(com.solmetec.mkzhd.R.id.tv_cache_selected);
        this.startAllButton.setOnClickListener(this);
        // Not clickable until refreshCacheState finds an active or paused chapter.
        this.startAllButton.setClickable(false);
        this.startAllText = (TextView) this.findViewById(com.solmetec.mkzhd.R.id.tv_start_all);
        // Needs comic and chapterAdapter already set; the chapter list itself arrives only through
        // later main-thread callbacks, after onCreate returns.
        this.loadChapters(this.comic.getComicId());
        this.subscribeCacheUpdates();
        this.trackDownloadManage();
        // Assigned after loadChapters is safe because rows are drawn only after onCreate returns,
        // and getView reads readRecord.first on every row.
        this.readRecord = this.loadReadProgress(this.comic.getComicId());
        if (this.isTaskRoot()) {
            this.returnToMain = true;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reloads only when the new intent names a different comic id; the same comic keeps its
        // current list, selection and state.
        if (intent.hasExtra("comic")) {
            ComicCacheBean comic = (ComicCacheBean) intent.getSerializableExtra("comic");
            if (!TextUtils.equals(comic.getComicId(), this.comic.getComicId())) {
                this.comic = comic;
                this.titleView.setText(this.comic.getComicName());
                this.loadChapters(this.comic.getComicId());
                this.trackDownloadManage();
            }
        }

    }

    /**
     * Sends the comic title under "comicTitle" with the event "downloadManage"; called on create
     * and when onNewIntent switches comics.
     */
    private void trackDownloadManage() {
        HashMap statsMap = new HashMap();
        statsMap.put("comicTitle", this.comic.getComicName());
        StatisticsTracker.onEvent(this, "downloadManage", statsMap);
    }

    /**
     * Routes the clicks of the back button, the bottom bars and the manage toggle; the close icon
     * at the top has its own listener that only finishes.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case com.solmetec.mkzhd.R.id.btn_select_all:
                this.toggleSelectAll();
                break;
            case com.solmetec.mkzhd.R.id.btn_delete:
                this.deleteSelectedChapters();
                break;
            case com.solmetec.mkzhd.R.id.more_layout:
                this.openStartCache();
                break;
            case com.solmetec.mkzhd.R.id.start_all:
                this.toggleCacheAll();
                break;
            case com.solmetec.mkzhd.R.id.tv_manage:
                this.toggleManageMode();
                break;
            case com.solmetec.mkzhd.R.id.white_back:
                this.closeScreen();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // The super call finishes this screen; when it was the task root, MainActivity is then
        // started as well.
        super.onBackPressed();
        if (this.returnToMain) {
            this.returnToMainActivity();
        }

    }

    /**
     * Same effect as back: MainActivity is started first when this screen is the task root, then
     * the screen finishes.
     */
    private void closeScreen() {
        if (this.returnToMain) {
            this.returnToMainActivity();
        }

        this.finish();
    }

    private void returnToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    /**
     * Reads the page-index map and the last read chapter id from ReadPrefs; the map may be null.
     * Example: a saved chapter id with no page entry for this comic gives ("", ""), so no row is
     * marked.
     */
    public Pair<String, String> loadReadProgress(String comicId) {
        Map pageIndex = ReadPrefs.getHistoryPageIndex(this);
        String readChapterId = ReadPrefs.getLastReadChapterId(this, comicId);
        String history = null;
        if (pageIndex != null) {
            history = (String) pageIndex.get(comicId);
        }

        return (Pair) (!TextUtils.isEmpty(readChapterId) && !TextUtils.isEmpty(history) ? new Pair(readChapterId, history) : new Pair("", ""));
    }

    /**
     * Kept only in memory; openChapter passes "" for the page because getView compares only the
     * chapter id.
     */
    private void setReadProgress(String chapterId, String pageIndex) {
        this.readRecord = new Pair(chapterId, pageIndex);
    }

    /**
     * Does nothing unless CacheManager has a record for this comic id. Empty poll results are
     * ignored, so polling and the loading dialog go on until a non-empty list repeats its size.
     * Example: ticks return 5, 7, 7 chapters; the 5 is stored, the 7 replaces it, and the third
     * tick's 7 matches and is shown.
     */
    private void loadChapters(String comicId) {
        ComicCacheBean cachedComic = CacheManager.getComicCache(comicId);
        if (null != cachedComic) {
            // Cleared so the first poll for a newly opened comic is never matched against the
            // previous comic's list.
            this.cachedChapters = null;
            final Dialog loadingDialog = DialogUtils.createLoadingDialog(this, this.getString(com.solmetec.mkzhd.R.string.mkz_cache_in_loading), false, null);
            // Reloads every 200 ms until two consecutive reads return the same number of chapters
            this.subscription = Observable.interval(200L, TimeUnit.MILLISECONDS).flatMap(new Func1<Long, Observable<List<ChapterCacheInfo>>>() {
                @Override
                public Observable<List<ChapterCacheInfo>> call(final Long tick) {
                    // One load per tick, run on the io scheduler through subscribeOn; flatMap
                    // merges each result into the single stream.
                    return Observable.fromCallable(new Callable() {
                        public Object call() throws Exception {
                            return this.loadCaches();
                        }

                        public List<ChapterCacheInfo> loadCaches() throws Exception {
                            return CacheManager.loadChapterCaches(CacheDetailActivity.this.comic);
                        }
                    });
                }
            }).compose(this.bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                public void call(Object chapters) {
                    this.onChapters((List) chapters);
                }

                public void onChapters(List<ChapterCacheInfo> chapters) {
                    if (!chapters.isEmpty()) {
                        // The second of two reads with equal size is shown; the stored baseline is
                        // left as it is.
                        if (null != CacheDetailActivity.this.cachedChapters && CacheDetailActivity.this.cachedChapters.size() == chapters.size()) {
                            if (null != CacheDetailActivity.this.subscription) {
                                // The field is set as soon as subscribe returns, and callbacks
                                // arrive later on the main thread, so it is normally non-null
                                // here.
                                CacheDetailActivity.this.subscription.unsubscribe();
                            }

                            CacheDetailActivity.this.chapterAdapter.setItems(chapters);
                            CacheDetailActivity.this.manageButton.setVisibility(View.VISIBLE);
                            CacheDetailActivity.this.startAllButton.setVisibility(View.VISIBLE);
                            // Runs after setItems so the bottom bar reflects the statuses of the
                            // list just shown.
                            CacheDetailActivity.this.refreshCacheState();
                            DialogUtils.dismissDialog(loadingDialog);
                        } else {
                            // Becomes the baseline for the next tick.
                            CacheDetailActivity.this.cachedChapters = chapters;
                        }
                    }

                }
            }, new Action1() {
                public void call(Object throwable) {
                    this.onError((Throwable) throwable);
                }

                // Any load error stops polling and closes the dialog; the list stays as it was
                // before this load.
                public void onError(Throwable error) {
                    if (null != CacheDetailActivity.this.subscription) {
                        CacheDetailActivity.this.subscription.unsubscribe();
                    }

                    DialogUtils.dismissDialog(loadingDialog);
                }
            });
        }
    }

    /**
     * Each ChapterCacheInfo emitted by CacheService's subject is handled on the main thread by
     * onChapterCacheUpdated.
     */
    private void subscribeCacheUpdates() {
        CacheService.getCacheSubject().compose(this.bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            public void call(Object chapterCacheInfo) {
                this.onUpdate((ChapterCacheInfo) chapterCacheInfo);
            }

            public void onUpdate(ChapterCacheInfo chapterCacheInfo) {
                CacheDetailActivity.this.onChapterCacheUpdated(chapterCacheInfo);
            }
        });
    }

    /**
     * Copies the update into the matching row, adjusts the cached chapter count for status 50,
     * then refreshes progress and the bottom bar.
     */
    private void onChapterCacheUpdated(ChapterCacheInfo chapter) {
        if (null != this.chapterAdapter) {
            this.chapterAdapter.updateChapter(chapter);
        }

        // Example: with 3 of 10 cached and completionCounted false, a status-50 update makes it 4
        // and sets the flag; the next status-50 update leaves 4 and clears the flag.
        if (chapter.getStatus() == 50) {
            if (!this.completionCounted) {
                this.comic.setCachedChapter(this.comic.getCachedChapter() + 1);
                this.completionCounted = true;
            } else {
                this.completionCounted = false;
            }
        }

        // Set on every update; refreshCacheState then switches it to End when only paused chapters
        // remain, and leaves it when none are active or paused.
        this.setProgressState(MkzCircleProgressBar.Status.Starting);
        this.refreshCacheState();
    }

    /**
     * Scans chapter statuses on the computation scheduler and applies the result on the main
     * thread. The AtomicBooleans carry the result between those threads, and the loop walks a copy
     * of the adapter's items made inside the callable.
     */
    private void refreshCacheState() {
        final AtomicBoolean hasActive = new AtomicBoolean(false);
        final AtomicBoolean hasPaused = new AtomicBoolean(false);
        Observable.fromCallable(new Callable() {
            public Object call() throws Exception {
                if (null != CacheDetailActivity.this.chapterAdapter) {
                    ArrayList chapters = new ArrayList(CacheDetailActivity.this.chapterAdapter.getItems());
                    Iterator it = chapters.iterator();

                    while (it.hasNext()) {
                        ChapterCacheInfo chapter = (ChapterCacheInfo) it.next();
                        // Statuses 30 and 40 count as paused and 10 and 20 as active; any other
                        // status, such as 0, 1 or 50, counts as neither.
                        if (chapter.getStatus() == 30) {
                            hasPaused.set(true);
                        } else if (chapter.getStatus() == 40) {
                            hasPaused.set(true);
                        } else if (chapter.getStatus() == 20) {
                            hasActive.set(true);
                        } else if (chapter.getStatus() == 10) {
                            hasActive.set(true);
                        }

                        // Stopping early gives the same outcome as a full scan, because any active
                        // chapter already decides the result.
                        if (hasPaused.get() && hasActive.get()) {
                            break;
                        }
                    }
                }

                // RxJava 1 lets fromCallable emit null, so the subscriber still runs and reads the
                // two flags.
                return null;
            }
        }).compose(this.bindToLifecycle()).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            public void call(Object result) {
                this.onStateChecked((Void) result);
            }

            public void onStateChecked(Void result) {
                // Active wins over paused, and paused over idle. Example: one chapter at 20 and
                // another at 30 gives the pause-all label and the Starting progress state.
                if (hasActive.get()) {
                    CacheDetailActivity.this.idle = false;
                    CacheDetailActivity.this.cachePaused = false;
                    // In manage mode only the flags change; the bar stays hidden until
                    // toggleManageMode shows it again.
                    if (!CacheDetailActivity.this.manageMode) {
                        CacheDetailActivity.this.startAllText.setText(com.solmetec.mkzhd.R.string.mkz_pause_cache_all);
                        CacheDetailActivity.this.downloadManageLayout.setVisibility(View.VISIBLE);
                        CacheDetailActivity.this.startAllText.setVisibility(View.VISIBLE);
                        CacheDetailActivity.this.setProgressState(MkzCircleProgressBar.Status.Starting);
                        CacheDetailActivity.this.startAllButton.setClickable(true);
                    }
                } else if (hasPaused.get()) {
                    CacheDetailActivity.this.idle = false;
                    CacheDetailActivity.this.cachePaused = true;
                    if (!CacheDetailActivity.this.manageMode) {
                        CacheDetailActivity.this.downloadManageLayout.setVisibility(View.VISIBLE);
                        CacheDetailActivity.this.startAllText.setText(com.solmetec.mkzhd.R.string.mkz_start_cache_all);
                        CacheDetailActivity.this.startAllText.setVisibility(View.VISIBLE);
                        CacheDetailActivity.this.setProgressState(MkzCircleProgressBar.Status.End);
                        CacheDetailActivity.this.startAllButton.setClickable(true);
                    }
                } else {
                    // Leaves cachePaused as it was; only the button is disabled and, below,
                    // hidden.
                    CacheDetailActivity.this.idle = true;
                    CacheDetailActivity.this.startAllButton.setClickable(false);
                }

                CacheDetailActivity.this.updateStartAllVisibility();
            }
        });
    }

    /**
     * The cachePaused flag picks the direction. In the confirm-dialog branch, caching resumes only
     * from the confirm callback, while the flip and label change below still run at once.
     */
    private void toggleCacheAll() {
        if (this.cachePaused) {
            int netState = NetworkUtil.getNetworkType(this);
            // Network type 0 shows a toast and returns before the flip, so the flag and label stay
            // unchanged.
            if (netState == 0) {
                DialogUtils.showToast(this, Integer.valueOf(com.solmetec.mkzhd.R.string.mkz_toast_no_network), false);
                return;
            }

            // Any network type other than 1 asks first when the reminder preference is on; type 1,
            // or the preference off, resumes at once.
            if (netState != 1 && CacheWifiPrefs.getWifiRemind(this)) {
                DialogUtils.showConfirmDialog(this, this.getString(com.solmetec.mkzhd.R.string.mkz_cache_remind), this.getString(com.solmetec.mkzhd.R.string.mkz_none_wifi_remind), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CacheDetailActivity.this.resumeCaching();
                    }
                }, null);
            } else {
                this.disableStartButtonBriefly(true);
                this.resumeCaching();
            }
        } else {
            this.disableStartButtonBriefly(false);
            // pauseAll returns true only if some chapter was at 10 or 20, so the service is
            // contacted only then; the null passed here stands where the per-row pause passes a
            // chapter id.
            if (this.chapterAdapter.pauseAll()) {
                this.startService(CacheService.createPauseIntent(this, this.comic.getComicId(), null));
            }
        }

        // After the flip, the label and progress state follow the new flag; refreshCacheState then
        // rechecks them against the statuses just changed.
        this.cachePaused = !this.cachePaused;
        if (this.cachePaused) {
            this.startAllText.setText(com.solmetec.mkzhd.R.string.mkz_start_cache_all);
            this.setProgressState(MkzCircleProgressBar.Status.End);
        } else {
            this.startAllText.setText(com.solmetec.mkzhd.R.string.mkz_pause_cache_all);
            this.setProgressState(MkzCircleProgressBar.Status.Starting);
        }

        this.refreshCacheState();
    }

    /**
     * Progress is cached/total*100 in float, then truncated. Example: 3 of 8 gives 37.5, shown as
     * 37. A total of 0 gives NaN, cast to 0, or Infinity, cast to Integer.MAX_VALUE.
     */
    public void setProgressState(MkzCircleProgressBar.Status state) {
        this.startAllProgress.setStatus(state);
        float progress = (float) this.comic.getCachedChapter() / (float) this.comic.getTotalChapter() * 100.0F;
        this.startAllProgress.setProgress((int) progress);
    }

    /**
     * Redraws the rows when the reader returns; readRecord itself is not reloaded here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_READ_CHAPTER && null != this.chapterAdapter) {
            this.chapterAdapter.notifyDataSetChanged();
        }

    }

    /**
     * For one second, the button is unclickable at half alpha behind a loading dialog whose text
     * depends on start; the posted runnable restores both on the main thread and dismisses the
     * dialog.
     */
    private void disableStartButtonBriefly(boolean start) {
        final Dialog dialog = DialogUtils.createLoadingDialog(this, start ? this.getString(com.solmetec.mkzhd.R.string.mkz_cache_in_starting) : this.getString(com.solmetec.mkzhd.R.string.mkz_cache_in_stopping), false, null);
        this.startAllButton.setClickable(false);
        this.startAllButton.setAlpha(0.5F);
        this.startAllButton.postDelayed(new Runnable() {
            public void run() {
                CacheDetailActivity.this.startAllButton.setClickable(true);
                CacheDetailActivity.this.startAllButton.setAlpha(1.0F);
                DialogUtils.dismissDialog(dialog);
            }
        }, 1000L);
    }

    /**
     * resumeWaiting moves chapters at 30 or 40 to 10; the start intent is sent only if at least
     * one changed.
     */
    private void resumeCaching() {
        if (this.chapterAdapter.resumeWaiting()) {
            this.startService(CacheService.createStartIntent(this, this.comic.getComicId()));
        }

    }

    /**
     * Entering manage mode hides the download bar, resets the select-all label to "select" and,
     * through setManageMode, clears any old selection. Leaving shows the download bar again and
     * reapplies the idle visibility.
     */
    private void toggleManageMode() {
        this.manageMode = !this.manageMode;
        if (this.manageMode) {
            this.downloadManageLayout.setVisibility(View.GONE);
            this.manageLayout.setVisibility(View.VISIBLE);
            this.manageButton.setText(com.solmetec.mkzhd.R.string.mkz_done);
            this.selectingAll = true;
            this.selectAllText.setText(com.solmetec.mkzhd.R.string.mkz_cache_select_all);
            this.selectAllText.setCompoundDrawablesWithIntrinsicBounds(com.solmetec.mkzhd.R.drawable.mkz_ic_book_choose_off, 0, 0, 0);
        } else {
            this.downloadManageLayout.setVisibility(View.VISIBLE);
            this.updateStartAllVisibility();

            this.manageLayout.setVisibility(View.GONE);
            this.manageButton.setText(com.solmetec.mkzhd.R.string.mkz_manage);
        }

        if (null != this.chapterAdapter) {
            this.chapterAdapter.setManageMode(this.manageMode);
        }

    }

    /**
     * Hides the start-all button and divider when no chapter is active or paused, and shows them
     * otherwise.
     */
    private void updateStartAllVisibility() {
        this.startAllButton.setVisibility(this.idle ? View.GONE : View.VISIBLE);
        this.downloadDivider.setVisibility(this.idle ? View.GONE : View.VISIBLE);
    }

    private void openStartCache() {
        UserManager userManager = UserManager.getInstance();
        // True only for a logged-in user whose uid differs from the comic's uid; the value is
        // handed to StartCacheActivity as its last argument.
        boolean isRead = userManager.isLoggedIn() && !TextUtils.equals(userManager.getUid(), this.comic.getUid());
        this.startActivity(StartCacheActivity.createIntentWithId(this, this.comic.getComicId(), false, isRead));
        // This screen closes after starting the next one.
        this.finish();
    }

    /**
     * The adapter ignores selectAll and clearSelection outside manage mode, but the label still
     * flips here. Example: selectingAll true selects every row, then becomes false and shows the
     * unselect label.
     */
    private void toggleSelectAll() {
        if (null != this.chapterAdapter) {
            if (this.selectingAll) {
                this.chapterAdapter.selectAll();
            } else {
                this.chapterAdapter.clearSelection();
            }

            this.selectingAll = !this.selectingAll;
            if (this.selectingAll) {
                this.selectAllText.setText(com.solmetec.mkzhd.R.string.mkz_cache_select_all);
                this.selectAllText.setCompoundDrawablesWithIntrinsicBounds(com.solmetec.mkzhd.R.drawable.mkz_ic_book_choose_off, 0, 0, 0);
            } else {
                this.selectAllText.setText(com.solmetec.mkzhd.R.string.mkz_cache_unselect_all);
                this.selectAllText.setCompoundDrawablesWithIntrinsicBounds(com.solmetec.mkzhd.R.drawable.mkz_ic_book_choose_on, 0, 0, 0);
            }
        }

    }

    /**
     * Syncs the select-all label and delete icon with the adapter; getView calls it for every row
     * drawn in manage mode. With no items and no selection, isAllSelected is true, so the unselect
     * label shows.
     */
    private void refreshSelectionButtons() {
        if (null != this.chapterAdapter) {
            if (this.chapterAdapter.isAllSelected()) {
                this.selectingAll = false;
                this.selectAllText.setText(com.solmetec.mkzhd.R.string.mkz_cache_unselect_all);
                this.selectAllText.setCompoundDrawablesWithIntrinsicBounds(com.solmetec.mkzhd.R.drawable.mkz_ic_book_choose_on, 0, 0, 0);
            } else {
                this.selectingAll = true;
                this.selectAllText.setText(com.solmetec.mkzhd.R.string.mkz_cache_select_all);
                this.selectAllText.setCompoundDrawablesWithIntrinsicBounds(com.solmetec.mkzhd.R.drawable.mkz_ic_book_choose_off, 0, 0, 0);
            }

            // The delete icon shown depends on whether at least one chapter is selected.
            if (this.chapterAdapter.getSelectedChapters().size() > 0) {
                this.cacheSelectedText.setCompoundDrawablesWithIntrinsicBounds(com.solmetec.mkzhd.R.drawable.mkz_book_delete, 0, 0, 0);
            } else {
                this.cacheSelectedText.setCompoundDrawablesWithIntrinsicBounds(com.solmetec.mkzhd.R.drawable.mkz_ic_book_del_on, 0, 0, 0);
            }
        }

    }

    /**
     * An empty selection only shows a toast. Otherwise, the stored comic and chapter records are
     * rewritten on io, then the list, manage mode, other screens and CacheService are updated on
     * the main thread.
     */
    private void deleteSelectedChapters() {
        if (null != this.chapterAdapter) {
            final List<ChapterCacheInfo> selected = this.chapterAdapter.getSelectedChapters();
            if (selected.isEmpty()) {
                DialogUtils.showToast(this, Integer.valueOf(com.solmetec.mkzhd.R.string.mkz_chapter_no_selection), false);
            } else {
                // A loading dialog appears only for more than 8 chapters; otherwise null is passed
                // to dismissDialog later.
                final Dialog deleteDialog = selected.size() > 8 ? DialogUtils.createLoadingDialog(this, this.getString(com.solmetec.mkzhd.R.string.mkz_cache_deleting), false, null) : null;
                Observable.fromCallable(new Callable() {
                    public Object call() throws Exception {
                        return this.deleteSelected();
                    }

                    public ComicCacheBean deleteSelected() throws Exception {
                        // Starts from the stored record so the counts use the latest saved values;
                        // the in-memory comic is used only when no record is found.
                        ComicCacheBean comic = CacheManager.queryComicCache(CacheDetailActivity.this.comic.getComicId());
                        if (null == comic) {
                            comic = CacheDetailActivity.this.comic;
                        }

                        Iterator iterator = selected.iterator();

                        while (iterator.hasNext()) {
                            ChapterCacheInfo item = (ChapterCacheInfo) iterator.next();
                            if (item.getStatus() == 50) {
                                // Example: total 10 and cached 6, deleting 3 chapters of which 2
                                // are at status 50, gives total 7 and cached 4.
                                comic.setCachedChapter(comic.getCachedChapter() - 1);
                            }

                            comic.setTotalChapter(comic.getTotalChapter() - 1);
                            item.setCachedPage(0);
                            item.setPageSize(0);
                            item.setStatus(0);
                            // Each chapter record is saved with status 0 and zero pages before its
                            // page data is deleted.
                            CacheManager.saveChapterCache(item);
                            CacheManager.deleteChapterPages(item);
                        }

                        // A total that reaches 0 removes the comic record instead of saving it.
                        if (comic.getTotalChapter() > 0) {
                            CacheManager.saveComicCache(comic);
                        } else {
                            CacheManager.deleteComicCache(comic);
                        }

                        // Written on the io thread; the main-thread subscriber reads this field
                        // when it publishes the comic.
                        CacheDetailActivity.this.comic = comic;
                        return comic;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                    public void call(Object result) {
                        this.onDeleted((ComicCacheBean) result);
                    }

                    public void onDeleted(ComicCacheBean comic) {
                        // Must run before toggleManageMode, because setManageMode clears
                        // selectedIds and removeSelected would then keep every row.
                        CacheDetailActivity.this.chapterAdapter.removeSelected();
                        // Deletion is reached only from manage mode, so this toggle leaves it.
                        CacheDetailActivity.this.toggleManageMode();
                        if (CacheDetailActivity.this.chapterAdapter.isEmpty()) {
                            // With no chapters left, both the manage bar and the manage button are
                            // hidden.
                            CacheDetailActivity.this.manageLayout.setVisibility(View.INVISIBLE);
                            CacheDetailActivity.this.manageButton.setVisibility(View.INVISIBLE);
                        }

                        CacheListFragment.notifyCacheChanged();
                        // Publishes the comic written by the background step; observeComic
                        // subscribers and late subscribers receive it.
                        CacheDetailActivity.comicSubject.onNext(CacheDetailActivity.this.comic);
                        CacheDetailActivity.this.startService(CacheService.createDeleteIntent(CacheDetailActivity.this, comic.getComicId()));
                        DialogUtils.dismissDialog(deleteDialog);
                    }
                }, new Action1() {
                    public void call(Object throwable) {
                        this.onError((Throwable) throwable);
                    }

                    public void onError(Throwable error) {
                        DialogUtils.dismissDialog(deleteDialog);
                    }
                });
            }
        }

    }

    /**
     * In manage mode a tap toggles selection. Otherwise it acts on status: 10 or 20 pauses, 30 or
     * 40 restarts after a network check, and 50 opens the reader; other statuses do nothing.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChapterCacheInfo item = this.chapterAdapter.getItem(position);
        if (this.manageMode) {
            this.chapterAdapter.toggleSelection(item);
            this.refreshSelectionButtons();
        } else if (item.getStatus() == 20 || item.getStatus() == 10) {
            // The row shows the paused state at once; later updates from CacheService overwrite it
            // through updateChapter.
            item.setStatus(30);
            this.chapterAdapter.notifyDataSetChanged();
            this.startService(CacheService.createPauseIntent(this, item.getComicId(), item.getChapterId()));
        } else if (item.getStatus() == 30 || item.getStatus() == 40) {
            this.checkNetworkThenCache(item);
        } else if (item.getStatus() == 50) {
            this.openChapter(item);
        }

    }

    /**
     * Loads every cached chapter of the comic on io, converts them to ChapterInfo and opens the
     * reader at the tapped chapter; errors are swallowed, so nothing opens.
     */
    private void openChapter(final ChapterCacheInfo chapter) {
        Observable.fromCallable(new Callable() {
            public Object call() throws Exception {
                return this.loadChapters();
            }

            public List<ChapterCacheInfo> loadChapters() throws Exception {
                return CacheManager.getChapterCachesForComic(CacheDetailActivity.this.comic);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            public void call(Object result) {
                this.onLoaded((List) result);
            }

            public void onLoaded(List<ChapterCacheInfo> cachedList) {
                List<ChapterInfo> chapters = new ArrayList<>();
                for (ChapterCacheInfo info : cachedList) {
                    chapters.add(info.toChapterInfo());
                }

                String chapterId = chapter.getChapterId();
                Intent intent = ReadActivity.createFullIntent(CacheDetailActivity.this, CacheDetailActivity.this.comic.toComicBean(), true, chapters, chapterId, null, Collections.emptyList(), false);
                CacheDetailActivity.this.startActivityForResult(intent, REQUEST_READ_CHAPTER);
                // Marks the opened chapter as last read so its row is highlighted when the reader
                // returns.
                CacheDetailActivity.this.setReadProgress(chapterId, "");
            }
        }, new Action1() {
            public void call(Object throwable) {
                this.onError((Throwable) throwable);
            }

            public void onError(Throwable error) {
            }
        });
    }

    /**
     * Uses the same network checks as toggleCacheAll; in the dialog branch, the chapter starts
     * only from the confirm callback.
     */
    private void checkNetworkThenCache(final ChapterCacheInfo chapter) {
        int netState = NetworkUtil.getNetworkType(this);
        if (netState == 0) {
            DialogUtils.showToast(this, Integer.valueOf(com.solmetec.mkzhd.R.string.mkz_toast_no_network), false);
        } else if (netState != 1 && CacheWifiPrefs.getWifiRemind(this)) {
            DialogUtils.showConfirmDialog(this, this.getString(com.solmetec.mkzhd.R.string.mkz_cache_remind), this.getString(com.solmetec.mkzhd.R.string.mkz_none_wifi_remind), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CacheDetailActivity.this.startChapterCache(chapter);
                }
            }, null);
        } else {
            this.startChapterCache(chapter);
        }

    }

    /**
     * Status 10 is set before the intent so the row shows the first active state at once, and
     * refreshCacheState will count it as active.
     */
    private void startChapterCache(ChapterCacheInfo chapter) {
        chapter.setStatus(10);
        this.chapterAdapter.notifyDataSetChanged();
        this.startService(CacheService.createStartChapterIntent(this, chapter.getComicId(), chapter.getChapterId()));
    }

    /**
     * Keeps the selection as a set of chapter ids rather than item objects, so duplicate ids
     * collapse into one entry. It changes chapter statuses in place, and each change redraws the
     * list.
     */
    private class ChapterCacheAdapter extends ArrayListAdapter<ChapterCacheInfo> implements View.OnClickListener {
        private boolean manageMode;
        private HashSet<String> selectedIds = new HashSet<>();

        public ChapterCacheAdapter(Context context, List<ChapterCacheInfo> items) {
            super(context, items);
        }

        /**
         * Clears the selection on entering and on leaving manage mode.
         */
        public void setManageMode(boolean manageMode) {
            this.selectedIds.clear();
            this.manageMode = manageMode;
            this.notifyDataSetChanged();
        }

        /**
         * No-op outside manage mode.
         */
        public void selectAll() {
            if (this.manageMode) {
                Iterator iterator = this.items.iterator();

                while (iterator.hasNext()) {
                    ChapterCacheInfo chapter = (ChapterCacheInfo) iterator.next();
                    this.selectedIds.add(chapter.getChapterId());
                }

                this.notifyDataSetChanged();
            }

        }

        public void clearSelection() {
            if (this.manageMode) {
                this.selectedIds.clear();
                this.notifyDataSetChanged();
            }

        }

        /**
         * Works in any mode; the callers invoke it only in manage mode.
         */
        public void toggleSelection(ChapterCacheInfo chapter) {
            if (this.selectedIds.contains(chapter.getChapterId())) {
                this.selectedIds.remove(chapter.getChapterId());
            } else {
                this.selectedIds.add(chapter.getChapterId());
            }

            this.notifyDataSetChanged();
        }

        /**
         * Compares only sizes. Example: no items and no selection gives true.
         */
        public boolean isAllSelected() {
            return this.selectedIds.size() == this.items.size();
        }

        /**
         * Returns chapters in list order, not in selection order; an empty selection returns
         * Collections.emptyList, which cannot be modified.
         */
        public List<ChapterCacheInfo> getSelectedChapters() {
            if (this.selectedIds.isEmpty()) {
                return Collections.emptyList();
            } else {
                ArrayList chapters = new ArrayList();
                Iterator iterator = this.items.iterator();

                while (iterator.hasNext()) {
                    ChapterCacheInfo chapter = (ChapterCacheInfo) iterator.next();
                    if (this.selectedIds.contains(chapter.getChapterId())) {
                        chapters.add(chapter);
                    }
                }

                return chapters;
            }
        }

        /**
         * Builds a new list of the unselected items and replaces items with it, then clears the
         * selection.
         */
        public void removeSelected() {
            ArrayList newItems = new ArrayList();
            Iterator iterator = this.items.iterator();

            while (iterator.hasNext()) {
                ChapterCacheInfo item = (ChapterCacheInfo) iterator.next();
                if (!this.selectedIds.contains(item.getChapterId())) {
                    newItems.add(item);
                }
            }

            this.selectedIds.clear();
            this.items = newItems;
            this.notifyDataSetChanged();
        }

        /**
         * Moves chapters at 30 or 40 to 10 and reports whether any changed, so the caller knows
         * whether a start intent is needed.
         */
        public boolean resumeWaiting() {
            boolean modified = false;
            Iterator iterator = this.items.iterator();

            while (iterator.hasNext()) {
                ChapterCacheInfo chapter = (ChapterCacheInfo) iterator.next();
                if (chapter.getStatus() == 30 || chapter.getStatus() == 40) {
                    modified = true;
                    chapter.setStatus(10);
                }
            }

            if (modified) {
                this.notifyDataSetChanged();
            }

            return modified;
        }

        /**
         * Moves chapters at 10 or 20 to 30 and reports whether any changed.
         */
        public boolean pauseAll() {
            boolean modified = false;
            Iterator iterator = this.items.iterator();

            while (iterator.hasNext()) {
                ChapterCacheInfo chapter = (ChapterCacheInfo) iterator.next();
                if (chapter.getStatus() == 10 || chapter.getStatus() == 20) {
                    modified = true;
                    chapter.setStatus(30);
                }
            }

            if (modified) {
                this.notifyDataSetChanged();
            }

            return modified;
        }

        /**
         * Matches with ChapterCacheInfo.equals and copies status, page size and cached pages into
         * the first match; an update for a chapter not in the list changes nothing and skips the
         * redraw.
         */
        public void updateChapter(ChapterCacheInfo chapter) {
            boolean modified = false;
            Iterator iterator = this.items.iterator();

            while (iterator.hasNext()) {
                ChapterCacheInfo c = (ChapterCacheInfo) iterator.next();
                if (c.equals(chapter)) {
                    modified = true;
                    c.setStatus(chapter.getStatus());
                    c.setPageSize(chapter.getPageSize());
                    c.setCachedPage(chapter.getCachedPage());
                    break;
                }
            }

            if (modified) {
                this.notifyDataSetChanged();
            }

        }

        /**
         * Reuses a recycled row through the ChapterViewHolder stored in its tag. It switches
         * between the selection column and the action area by mode, and tags the clickable part
         * with the chapter.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            CacheDetailActivity.ChapterViewHolder holder;
            if (null == convertView) {
                convertView = this.inflater.inflate(com.solmetec.mkzhd.R.layout.mkz_chapter_cache_item, parent, false);
                holder = new CacheDetailActivity.ChapterViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CacheDetailActivity.ChapterViewHolder) convertView.getTag();
            }

            ChapterCacheInfo chapter = this.getItem(position);
            if (this.manageMode) {
                holder.selectLayout.setVisibility(View.VISIBLE);
                holder.itemManageLayout.setVisibility(View.GONE);
                holder.selectLayout.setTag(chapter);
                holder.selectLayout.setOnClickListener(this);
                if (this.selectedIds.contains(chapter.getChapterId())) {
                    holder.selectImage.setImageResource(com.solmetec.mkzhd.R.drawable.mkz_ic_book_choose_on);
                } else {
                    holder.selectImage.setImageResource(com.solmetec.mkzhd.R.drawable.mkz_ic_book_choose_off);
                }

                CacheDetailActivity.this.refreshSelectionButtons();
            } else {
                holder.selectLayout.setVisibility(View.GONE);
                holder.itemManageLayout.setVisibility(View.VISIBLE);
                holder.itemManageLayout.setTag(chapter);
                holder.itemManageLayout.setOnClickListener(this);
            }

            holder.chapterText.setText(chapter.getShowNumber() + "话");
            // A page size of 0 leaves an empty bar; otherwise the last read chapter gets its own
            // progress drawable.
            if (chapter.getPageSize() == 0) {
                holder.progressBar.setMax(0);
                holder.progressBar.setProgress(0);
            } else {
                if (!TextUtils.isEmpty((CharSequence) CacheDetailActivity.this.readRecord.first) && ((String) CacheDetailActivity.this.readRecord.first).equals(chapter.getChapterId())) {
                    holder.progressBar.setProgressDrawable(CacheDetailActivity.this.getResources().getDrawable(com.solmetec.mkzhd.R.drawable.mkz_cache_progress_continue_read));
                } else {
                    holder.progressBar.setProgressDrawable(CacheDetailActivity.this.getResources().getDrawable(com.solmetec.mkzhd.R.drawable.mkz_cache_progress_bg));
                }

                holder.progressBar.setMax(chapter.getPageSize());
                holder.progressBar.setProgress(chapter.getCachedPage());
            }

            // Status picks the label and action icon: 10 and 20 share one icon, 30 and 40 another,
            // and 50 shows the counts with the finished-reading icon unless it is the last read
            // chapter.
            if (chapter.getStatus() == 10) {
                holder.statusText.setText(com.solmetec.mkzhd.R.string.mkz_cache_status_waiting);
                holder.actionImage.setVisibility(View.VISIBLE);
                holder.actionImage.setImageResource(com.solmetec.mkzhd.R.drawable.mkz_list_download_stop);
            } else if (chapter.getStatus() == 20) {
                holder.statusText.setText(String.format("%dP/%dP 缓存中", chapter.getCachedPage(), chapter.getPageSize()));
                holder.actionImage.setVisibility(View.VISIBLE);
                holder.actionImage.setImageResource(com.solmetec.mkzhd.R.drawable.mkz_list_download_stop);
            } else if (chapter.getStatus() == 30) {
                holder.actionImage.setVisibility(View.VISIBLE);
                // Status 30 with no known page size shows the plain paused string instead of page
                // counts.
                if (chapter.getPageSize() == 0) {
                    holder.statusText.setText(com.solmetec.mkzhd.R.string.mkz_cache_status_pause);
                    holder.actionImage.setImageResource(com.solmetec.mkzhd.R.drawable.mkz_list_download_ing);
                } else {
                    holder.statusText.setText(String.format("%dP/%dP 已暂停", chapter.getCachedPage(), chapter.getPageSize()));
                    holder.actionImage.setImageResource(com.solmetec.mkzhd.R.drawable.mkz_list_download_ing);
                }
            } else if (chapter.getStatus() == 50) {
                if (!TextUtils.isEmpty((CharSequence) CacheDetailActivity.this.readRecord.first) && ((String) CacheDetailActivity.this.readRecord.first).equals(chapter.getChapterId())) {
                    holder.actionImage.setImageResource(com.solmetec.mkzhd.R.drawable.mkz_ic_list_continue_read);
                } else {
                    holder.actionImage.setImageResource(com.solmetec.mkzhd.R.drawable.mkz_list_download_ok);
                }

                holder.actionImage.setVisibility(View.VISIBLE);
                holder.statusText.setText(String.format("%dP/%dP 已完成", chapter.getCachedPage(), chapter.getPageSize()));
            } else if (chapter.getStatus() == 40) {
                holder.statusText.setText(com.solmetec.mkzhd.R.string.mkz_cache_status_failure);
                holder.actionImage.setVisibility(View.VISIBLE);
                holder.actionImage.setImageResource(com.solmetec.mkzhd.R.drawable.mkz_list_download_ing);
            } else if (chapter.getStatus() == 1) {
                holder.statusText.setText(com.solmetec.mkzhd.R.string.mkz_cache_status_waiting);
                holder.actionImage.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Handles taps on the tagged part of a row with the same rules as onItemClick; the tag is
         * the chapter that getView set for the current position.
         */
        public void onClick(View v) {
            ChapterCacheInfo chapter = (ChapterCacheInfo) v.getTag();
            if (this.manageMode) {
                this.toggleSelection(chapter);
                CacheDetailActivity.this.refreshSelectionButtons();
            } else if (chapter.getStatus() != 20 && chapter.getStatus() != 10) {
                if (chapter.getStatus() == 30 || chapter.getStatus() == 40) {
                    CacheDetailActivity.this.checkNetworkThenCache(chapter);
                } else if (chapter.getStatus() == 50) {
                    CacheDetailActivity.this.openChapter(chapter);
                }
            } else {
                chapter.setStatus(30);
                this.notifyDataSetChanged();
                CacheDetailActivity.this.startService(CacheService.createPauseIntent(CacheDetailActivity.this, chapter.getComicId(), chapter.getChapterId()));
            }

        }
    }

    /**
     * Caches the row's child views once per inflated row so that getView avoids repeated
     * findViewById calls.
     */
    private static class ChapterViewHolder {
        public View selectLayout;
        public ImageView selectImage;
        public TextView chapterText;
        public ProgressBar progressBar;
        public TextView statusText;
        public View itemManageLayout;
        public ImageView actionImage;

        public ChapterViewHolder(View v) {
            this.selectLayout = v.findViewById(com.solmetec.mkzhd.R.id.select_layout);
            this.selectImage = (ImageView) v.findViewById(com.solmetec.mkzhd.R.id.select_image);
            this.chapterText = (TextView) v.findViewById(com.solmetec.mkzhd.R.id.chapter);
            this.progressBar = (ProgressBar) v.findViewById(com.solmetec.mkzhd.R.id.progress);
            this.statusText = (TextView) v.findViewById(com.solmetec.mkzhd.R.id.cache_status);
            this.itemManageLayout = v.findViewById(com.solmetec.mkzhd.R.id.manage_layout);
            this.actionImage = (ImageView) v.findViewById(com.solmetec.mkzhd.R.id.action_image);
        }
    }
}
