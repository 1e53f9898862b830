/*
 * Builds the recommendation tab by firing six requests in parallel: slide adverts, fine picks,
 * exclusive comics, small adverts, latest comics and VIP comics, each filtered by the stored
 * gender choice. The responses are gathered into one shared RecommendResult. A countdown that
 * every success and every error lowers decides when the combined result is emitted through a
 * PublishSubject returned from createObservable. showData then binds each section to its grid or
 * hides it when it is empty. A static visibility subject lets other code trigger a read-history
 * sync, which merges server and local history and uploads the local entries that are newer or
 * missing remotely. A one-second timer watches the offset reported by onScrollChanged, and item
 * clicks open comic detail screens or advert links.
 */
package com.solmetec.mkzhd.business.main.recommend;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.solmetec.library.base.fragment.BaseRefreshDetailFragment;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.DebugLog;
import com.umeng.umzid.cache.Prefs;
import com.umeng.umzid.cache.SchemeRouter;
import com.umeng.umzid.cache.HistoryFragment;
import com.umeng.umzid.cache.AdvertGridAdapter;
import com.umeng.umzid.cache.SmallGridAdapterA;
import com.umeng.umzid.cache.SmallGridAdapterB;
import com.umeng.umzid.cache.SmallGridAdapterC;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.CacheControlUtil;
import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import com.google.gson.Gson;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.umeng.analytics.MobclickAgent;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.views.pulltorefresh.ObservableScrollView;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.library.views.pulltorefresh.ScrollViewListener;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.Advert;
import com.solmetec.mkzhd.bean.Bean;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.RecommendComicBeans;
import com.solmetec.mkzhd.bean.RecommendResult;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.business.read.ReadPrefs;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.common.views.autopager.AutoBanner;
import com.solmetec.mkzhd.common.views.autopager.AutoRecommendBanner;
import com.solmetec.mkzhd.common.views.autopager.BannerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class RecommendTabFragment extends BaseRefreshDetailFragment<RecommendResult>
        implements View.OnClickListener, AdapterView.OnItemClickListener, ScrollViewListener, AutoBanner.OnBannerClickListener {

    /**
     * Static, so it is shared by every instance. Each fragment subscribed in subscribeReset runs
     * syncReadHistory when true is pushed, until that fragment is destroyed. A subject only
     * reaches its current subscribers, so values pushed before onViewCreated reach no fragment.
     */
    public static final PublishSubject<Boolean> visibilitySubject = PublishSubject.create();
    /**
     * Sent as the page size for every comic section request. showData uses only the first few
     * items: four fine picks, or two large plus four small items for the other sections.
     */
    private final int pageSize = 15;
    /**
     * Display pixel size, read once in onCreate from the resources' DisplayMetrics.
     */
    private int screenHeight;
    private int screenWidth;
    private AutoRecommendBanner banner;
    private GridView fineGrid;
    private GridView exclusiveGrid;
    private GridView exclusiveSmallGrid;
    private GridView smallAdGrid;
    private GridView latestGrid;
    private GridView latestSmallGrid;
    private GridView vipGrid;
    private GridView vipSmallGrid;
    private View fineLayout;
    private View exclusiveLayout;
    private View latestLayout;
    private View vipLayout;
    /**
     * Created in onCreate with the fragment's context.
     */
    private RecommendContextHolder loadingHelper;
    /**
     * Holds the last result passed to showData. It is stored even when showData returns early
     * because the view is gone.
     */
    private RecommendResult result;
    private final int gridSpacing = 10;
    private final int listPageSize = 15;

    /**
     * Latest vertical offset, written by onScrollChanged and compared once a second inside
     * startScrollWatch.
     */
    private int scrollY;
    /**
     * Offset seen at the previous timer tick. The next tick compares scrollY against it.
     */
    private int lastScrollY;
    /**
     * Number of consecutive one-second ticks on which the offset did not change. It returns to 0
     * as soon as a tick sees movement.
     */
    private AtomicInteger scrollStableCount = new AtomicInteger(0);
    /**
     * Set by a tick that sees movement and cleared by the first tick with no movement. It
     * therefore stays true for about one second after scrolling stops.
     */
    private AtomicBoolean scrollStopped = new AtomicBoolean(false);
    /**
     * Handle to the interval timer. onDestroy unsubscribes it, and onResume restarts the timer
     * when the subscription already reports unsubscribed.
     */
    private Subscription scrollSubscription;

    private ObservableScrollView scrollView;
    /**
     * Set through setCallback. onScrollChanged and showData call it without a null check, so the
     * host must set it before the view can scroll or data can arrive.
     */
    private RecommendCallback callback;
    /**
     * Gender filter sent with every request and used to drop slide adverts. It comes from the
     * "mkz_choice_sex" preference with default 1, and onSexChanged can override it.
     */
    private int sex;

    private static boolean initialLoadDone = false;
    private final String sessionId = CacheControlUtil.maxAge(0L);
    /**
     * 还未失败的请求个数, 为 0 表示全部请求都失败了
     */
    private final AtomicInteger pendingRequests = new AtomicInteger();

    public static void clearVisibility() {
    }

    /**
     * Pushes the value to every live subscriber of visibilitySubject. A true value makes each
     * subscribed fragment sync its read history.
     */
    public static void publishVisibility(boolean visibility) {
        if (visibilitySubject != null) {
            visibilitySubject.onNext(visibility);
        }
    }

    /**
     * Stores the given height in the arguments under "arg_scroll_height". No code in this class
     * reads it back.
     */
    public static RecommendTabFragment newInstance(int statusBarHeight) {
        RecommendTabFragment recommendTabFragment = new RecommendTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("arg_scroll_height", statusBarHeight);
        recommendTabFragment.setArguments(bundle);
        return recommendTabFragment;
    }

    @Override
    protected View createProgressView(ViewGroup parent) {
        // The base class builds the progress view. When its layout params are FrameLayout params,
        // this adds a 180dp top margin, so the spinner is drawn 180dp lower than it would
        // otherwise be.
        View progressView = super.createProgressView(parent);
        ViewGroup.LayoutParams params = progressView.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
            frameParams.setMargins(0, DensityUtils.dp2px(getContext(), 180.0f), 0, 0);
        }
        return progressView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All values are read once when the fragment is created. A later gender change arrives
        // through onSexChanged, or through showError re-reading the preference.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        loadingHelper = new RecommendContextHolder(getContext());
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        sex = Prefs.getPreferences(getContext()).getInt("mkz_choice_sex", 1);
    }

    /**
     * Runs a one-second interval on the computation scheduler. Example: offsets 0, 300, 300, 300
     * at successive ticks. The tick that sees 300 stores it, resets the count to 0 and sets
     * scrollStopped. The next tick counts 1 and clears the flag. The tick after that counts 2.
     */
    private void startScrollWatch() {
        scrollSubscription = Observable.interval(1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // An unchanged offset extends the stable streak. Any change records the
                        // new offset and restarts the streak from zero.
                        if (lastScrollY == scrollY) {
                            scrollStableCount.incrementAndGet();
                        } else {
                            lastScrollY = scrollY;
                            scrollStableCount.set(0);
                            scrollStopped.set(true);
                        }
                        // 停止滑动后第一次检测到时, 重置标记
                        if (scrollStableCount.get() == 1 && scrollStopped.get()) {
                            scrollStopped.set(false);
                        }
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        // The error is only logged. After onError the subscription reports
                        // unsubscribed, which lets onResume start a new timer.
                        DebugLog.logDebugWithTag("DataOpt", "检查页面的滑动和停止异常");
                    }
                });
    }

    /**
     * Returns the offset last reported to onScrollChanged, which is 0 until the first scroll
     * event.
     */
    public int getScrollY() {
        return scrollY;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only pulling down from the top refreshes. No load-more is triggered at the bottom.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        //初始化 banner
        initBanner(view);
        //页面可见的状态
        subscribeReset();
        //初始化快捷入口按钮
        initTabHeaders(view);
        //初始化 gridView
        initGrids(view);

        // The refreshable view is the ObservableScrollView. Registering this fragment as its
        // listener is what feeds scrollY and the callback. The timer is started here, before
        // onResume runs, so onResume can read scrollSubscription.
        scrollView = (ObservableScrollView) refreshView.getRefreshableView();
        scrollView.setScrollViewListener(this);
        startScrollWatch();
    }

    public void setCallback(RecommendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onScrollChanged(ObservableScrollView view, int x, int y, int oldX, int oldY) {
        // The offset is stored before anything else, so the timer and getScrollY see it even
        // though the rest of this method only logs.
        scrollY = y;
        callback.onScrollY(y);
        Log.d("mkz_log", String.format("onScrollChanged : x = %d, y = %d , oldx = %d , oldy = %d ", x, y, oldX, oldY));
        // view.getChildAt(0)--等同于scrollView先唯一的一个子控件,view.getHeight()--view 控件本身的高度
        //  view.getScrollY() -- 滑动的距离
        View childAt = view.getChildAt(0);
        if (childAt != null) {
            // The distance left to the bottom is the child's bottom minus (viewport height +
            // scroll offset). Example: bottom 3000, height 1200, scroll 1800 gives 0, which is
            // logged as the bottom.
            int diff = (childAt.getBottom() - (view.getHeight() + view.getScrollY()));
            Log.d("mkz_log", "diff= " + diff + ",view.getBottom()=" + childAt.getBottom()
                    + ",this.getHeight()=" + view.getHeight() + ",this.getScrollY()=" + view.getScrollY());
            if (diff == 0) {
                Log.d("mkz_log", "滑到底部了");
            } else if (view.getScrollY() == 0) {
                Log.d("mkz_log", "滑到顶部了");
            }
        }

    }

    private void initBanner(View view) {
        // Banner taps arrive in onBannerClick.
        banner = view.findViewById(R.id.auto_banner);
        banner.setBannerClickListener(this);
    }

    private void subscribeReset() {
        // Bound until the DESTROY event, so the subscription ends with the fragment rather than
        // with the view.
        visibilitySubject.compose(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Action1<Boolean>() {

            @Override
            public void call(Boolean isHidden) {
                // Only true values trigger the sync. false is ignored.
                if (isHidden) {
                    syncReadHistory();
                }
            }
        });
    }

    /**
     * Every section header uses the same child ids, tab_title and more_title, so each lookup is
     * made on its section layout and not on the root view. Each "more" label opens
     * RecommendSystemActivity with section number 1 to 4. Only the fine and exclusive labels also
     * send an analytics event.
     */
    private void initTabHeaders(View view) {
        fineLayout = view.findViewById(R.id.fine_layout);
        TextView fineTitle = fineLayout.findViewById(R.id.tab_title);
        TextView fineMore = fineLayout.findViewById(R.id.more_title);
        fineTitle.setText(R.string.mkz_fine);
        // The empty-string concatenation turns both CharSequences into one String: the view-more
        // text followed by the section name.
        fineMore.setText(getText(R.string.mkz_view_more) + "" + getText(R.string.mkz_fine));
        fineTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_pad_ic_recommned_fine, 0, 0, 0);
        fineMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "fineMore");
                startActivity(RecommendSystemActivity.newIntent(getContext(), 1));
            }
        });
        exclusiveLayout = view.findViewById(R.id.exclusive_layout);
        TextView exclusiveTitile = exclusiveLayout.findViewById(R.id.tab_title);
        TextView exclusiveMore = exclusiveLayout.findViewById(R.id.more_title);
        exclusiveTitile.setText(R.string.mkz_exclusive);
        exclusiveMore.setText(getText(R.string.mkz_view_more) + "" + getText(R.string.mkz_exclusive));
        exclusiveTitile.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_pad_ic_recommend_exclusive, 0, 0, 0);
        exclusiveMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "exclusiveMore");
                startActivity(RecommendSystemActivity.newIntent(getContext(), 2));
            }
        });
        latestLayout = view.findViewById(R.id.latest_layout);
        TextView latestTitle = latestLayout.findViewById(R.id.tab_title);
        latestTitle.setText(R.string.mkz_latest);
        TextView latestMore = latestLayout.findViewById(R.id.more_title);
        latestMore.setText(getText(R.string.mkz_view_more) + "" + getText(R.string.mkz_latest));
        latestTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_pad_ic_recommend_latest, 0, 0, 0);
        latestMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(RecommendSystemActivity.newIntent(getContext(), 3));
            }
        });

        vipLayout = view.findViewById(R.id.vip_recomment_layout);
        TextView vipTitle = vipLayout.findViewById(R.id.tab_title);
        vipTitle.setText(R.string.mkz_vip_works);
        TextView vipMore = vipLayout.findViewById(R.id.more_title);
        vipMore.setText(getText(R.string.mkz_view_more) + "" + getText(R.string.mkz_vip_works));
        vipTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_pad_ic_recommend_vip, 0, 0, 0);
        vipMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(RecommendSystemActivity.newIntent(getContext(), 4));
            }
        });
    }

    /**
     * Large grids get two columns and small grids four, matching the column counts showData passes
     * to DensityUtils.getItemSize. All comic grids share onItemClick. The advert grid has its own
     * listener because its items are Advert objects, not ComicBean.
     */
    private void initGrids(View view) {
        fineGrid = view.findViewById(R.id.fine_grid_layout);
        fineGrid.setNumColumns(2);
        exclusiveGrid = view.findViewById(R.id.exclusive_grid_layout);
        exclusiveGrid.setNumColumns(2);
        exclusiveSmallGrid = view.findViewById(R.id.exclusive_small_grid_layout);
        exclusiveSmallGrid.setNumColumns(4);
        smallAdGrid = view.findViewById(R.id.samll_ad_layout);
        smallAdGrid.setNumColumns(2);
        latestGrid = view.findViewById(R.id.latest_grid_layout);
        latestGrid.setNumColumns(2);
        latestSmallGrid = view.findViewById(R.id.latest_small_grid_layout);
        latestSmallGrid.setNumColumns(4);
        vipGrid = view.findViewById(R.id.vip_grid_layout);
        vipGrid.setNumColumns(2);
        vipSmallGrid = view.findViewById(R.id.vip_small_grid_layout);
        vipSmallGrid.setNumColumns(4);

        fineGrid.setOnItemClickListener(this);
        exclusiveGrid.setOnItemClickListener(this);
        exclusiveSmallGrid.setOnItemClickListener(this);
        latestGrid.setOnItemClickListener(this);
        latestSmallGrid.setOnItemClickListener(this);
        vipGrid.setOnItemClickListener(this);
        vipSmallGrid.setOnItemClickListener(this);
        smallAdGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because showData only ever sets an AdvertGridAdapter on this
                // grid.
                Advert advert = (Advert) parent.getAdapter().getItem(position);
                SchemeRouter.open(getActivity(), advert.getLink());
            }
        });
    }

    /**
     * 同步阅读记录
     */
    private void syncReadHistory() {
        // Fetches the signed-in user's server history with the fixed "101" argument, then merges
        // it into local storage on the main thread. Errors and completion are ignored.
        final UserManager manager = UserManager.getInstance();
        ApiManager.getInstance(getContext())
                .getHistory(manager.getUid(), manager.getSign(), "101")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ComicBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(List<ComicBean> bean) {
                        // 把本地访问历史做一次合并覆盖
                        List<ComicBean> localHistory = ReadPrefs.getReadHistory(getContext());
                        // Collects local entries that must be pushed to the server: those missing
                        // remotely and those read more recently than the remote copy. Example:
                        // local A at 200 with remote A at 100 is added. Local B absent remotely is
                        // added. Local C at 50 with remote C at 80 is not added.
                        List<ComicBean> toUpdate = new ArrayList<ComicBean>();
                        for (ComicBean local : localHistory) {
                            // 远程没有这本漫画时也要加入
                            boolean add = true;
                            for (ComicBean remote : bean) {
                                // 某本漫画本地有, 并且阅读时间比远程的新
                                if (local.getComicId().equals(remote.getComicId()) && local.getReadTime() > remote.getReadTime()) {
                                    toUpdate.add(local);
                                    add = false;
                                    break;
                                } else if (local.getComicId().equals(remote.getComicId())) {
                                    add = false;
                                    break;
                                }
                            }
                            if (add) {
                                toUpdate.add(local);
                            }
                        }
                        // The local store is rewritten from the server list plus the newer local
                        // entries before the upload starts. The upload itself returns at once when
                        // nothing needs pushing.
                        ReadPrefs.mergeAndSaveComics(getContext(), bean, toUpdate);
                        uploadReadHistory(toUpdate);
                        // 漫画阅读记录更新了
                        HistoryFragment.notifyLoggedIn();
                    }
                });
    }

    /**
     * Sends the entries as one Gson JSON string through mergeHistory. An empty list makes no
     * request, and the response and any error are ignored.
     */
    private void uploadReadHistory(List<ComicBean> comicBeens) {
        if (ListUtils.isEmpty(comicBeens)) {
            return;
        }
        UserManager manager = UserManager.getInstance();
        Gson gson = new Gson();
        ApiManager.getInstance(getContext())
                .mergeHistory(manager.getUid(), manager.getSign(), gson.toJson(comicBeens))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bean>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Bean o) {
                    }
                });
    }

    @Override
    protected View createRefreshContent() {
        // Inflated with no parent, so the root's layout attributes from the XML are not applied by
        // this call.
        return layoutInflater.inflate(R.layout.mkz_fragment_tab_remmend, null);
    }

    @Override
    protected Observable<RecommendResult> createObservable(boolean fromCache) {
        // Counts outstanding responses, one for each of the six requests. Every success handler
        // and every error handler lowers it by one, and whichever handler reaches 0 emits the
        // result. Handlers run on the main thread, so requests may finish in any order. Example:
        // five successes followed by a VIP error reach 0 in the VIP error handler, with
        // pendingRequests at 5.
        final AtomicInteger requestCount = new AtomicInteger(6);
        // pendingRequests only goes down on errors, so after all six answer it holds the number
        // that succeeded. 0 means every request failed, and showData(RecommendResult) then shows the
        // error state. It is a field, so a new load resets it before any callback runs.
        pendingRequests.set(6);
        // Emits once and never completes. It is exposed through asObservable so callers cannot
        // push into it. The six requests start as soon as this method runs, not when the returned
        // observable is subscribed.
        final PublishSubject<RecommendResult> isFinished = PublishSubject.create();
        // One result object is filled in by all handlers. A section whose request failed, or came
        // back empty, stays unset.
        final RecommendResult result = new RecommendResult();
        // With fromCache the requests carry the header built by CacheControlUtil.maxAge(120L).
        // Otherwise they carry "no-control".
        final String CACHE_CONTROL = fromCache ? CacheControlUtil.maxAge(120L) : "no-control";

        //轮播图
        ApiManager.getInstance(getContext())
                .getPadSlideAdverts(CACHE_CONTROL, sex)
                .compose(this.<List<Advert>>bindToLifecycle()).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Advert>>() {
                    @Override
                    public void call(List<Advert> advertList) {
                        // Keeps only non-null slides whose gender equals the current filter.
                        // Example: with sex 1, a slide with gender 2 is dropped.
                        List<Advert> adverts = new ArrayList<>();
                        for (Advert advert : advertList) {
                            if (advert != null && advert.getGender() == sex) {
                                adverts.add(advert);
                            }
                        }
                        result.setAdvert(adverts);
                        if (requestCount.decrementAndGet() == 0) {
                            isFinished.onNext(result);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Only the error path lowers pendingRequests. This lets showData(RecommendResult)
                        // tell "all failed" apart from "some sections are empty".
                        pendingRequests.decrementAndGet();
                        if (requestCount.decrementAndGet() == 0) {
                            isFinished.onNext(result);
                        }
                    }
                });
        //编辑精选
        ApiManager.getInstance(getContext())
                .getFineRecommendedComics(1, pageSize, CACHE_CONTROL, sex)
                .compose(this.<ComicBeanNoCountResult>bindToLifecycle()).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ComicBeanNoCountResult>() {
                    @Override
                    public void call(ComicBeanNoCountResult comicBeanNoCountResult) {
                        // Trimmed to at most four items. Example: six items keep the first four,
                        // and three items are kept as they are. An empty list leaves the section
                        // unset, and showData hides it.
                        List<ComicBean> dataList = comicBeanNoCountResult.getDataList(4);
                        if (!ListUtils.isEmpty(dataList)) {
                            if (dataList.size() >= 4) {
                                result.setRecommendFineItem(dataList.subList(0, 4));
                            } else {
                                result.setRecommendFineItem(dataList);
                            }
                        }
                        if (requestCount.decrementAndGet() == 0) {
                            isFinished.onNext(result);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        pendingRequests.decrementAndGet();
                        if (requestCount.decrementAndGet() == 0) {
                            isFinished.onNext(result);
                        }
                    }
                });
        //独家推荐
        ApiManager.getInstance(getContext())
                .getTopExclusiveComics(1, 1, pageSize, CACHE_CONTROL, sex)
                .compose(this.<RecommendComicBeans>bindToLifecycle()).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RecommendComicBeans>() {
                    @Override
                    public void call(RecommendComicBeans comicBeans) {
                        // The two sub-lists feed the two-column exclusive grid and the four-column
                        // small grid below it.
                        result.setExclusiveItem(comicBeans.getDataListSubList(2));
                        result.setExclusiveSmallItem(comicBeans.getDataListSubList(2, 6));
                        if (requestCount.decrementAndGet() == 0) {
                            isFinished.onNext(result);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        pendingRequests.decrementAndGet();
                        if (requestCount.decrementAndGet() == 0) {
                            isFinished.onNext(result);
                        }
                    }
                });
        //小广告位
        ApiManager.getInstance(getContext())
                .getPadBannerAdverts(CACHE_CONTROL, sex)
                .compose(this.<List<Advert>>bindToLifecycle()).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Advert>>() {
                    @Override
                    public void call(List<Advert> adverts) {
                        // Small adverts are stored as received, with no gender filter, unlike the
                        // slides.
                        result.setSmallAdvert(adverts);
                        if (requestCount.decrementAndGet() == 0) {
                            isFinished.onNext(result);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        pendingRequests.decrementAndGet();
                        if (requestCount.decrementAndGet() == 0) {
                            isFinished.onNext(result);
                        }
                    }
                });

        //最新上架
        ApiManager.getInstance(getContext())
                .getTopLatestComics(CACHE_CONTROL, 1, 1, pageSize, sex).compose(this.<ComicBeanNoCountResult>bindToLifecycle()).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ComicBeanNoCountResult>() {
                    @Override
                    public void call(ComicBeanNoCountResult comicBeans) {
                        // Both latest lists are set only when the first sub-list has items. An
                        // empty response leaves both unset, and showData hides the whole section.
                        if (!ListUtils.isEmpty(comicBeans.getDataListSubList(2))) {
                            result.setLatestItem(comicBeans.getDataListSubList(2));
                            result.setLatestSmallItem(comicBeans.getDataListSubList(2, 6));
                        }
                        if (requestCount.decrementAndGet() == 0) {
                            isFinished.onNext(result);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        pendingRequests.decrementAndGet();
                        if (requestCount.decrementAndGet() == 0) {
                            isFinished.onNext(result);
                        }
                    }
                });

        //VIP 作品推荐
        ApiManager.getInstance(getContext())
                .getPopularVipComics(CACHE_CONTROL, 1, 1, pageSize, sex).compose(this.<ComicBeanNoCountResult>bindToLifecycle()).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ComicBeanNoCountResult>() {
                    @Override
                    public void call(ComicBeanNoCountResult comicBeans) {
                        // Unlike the latest section, both VIP lists are set even when they are
                        // empty. showData still hides the section when the large list is empty.
                        result.setVipItem(comicBeans.getDataListSubList(2));
                        result.setVipSmallItem(comicBeans.getDataListSubList(2, 6));
                        if (requestCount.decrementAndGet() == 0) {
                            isFinished.onNext(result);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        pendingRequests.decrementAndGet();
                        if (requestCount.decrementAndGet() == 0) {
                            isFinished.onNext(result);
                        }
                    }
                });
        // Nothing is emitted until the countdown reaches zero, so one request that never answers
        // holds back the whole page.
        return isFinished.asObservable();
    }

    @Override
    protected void showData(RecommendResult result) {
        // With every request failed, this shows the base class state view for the code given and
        // returns before any section or the callback is touched.
        if (pendingRequests.get() == 0) {
            showStateView(4);
            return;
        }
        isLazyLoaded = true;
        this.result = result;
        // The result is already stored, but the section views belong to the view hierarchy, so
        // binding stops when there is none.
        if (getView() == null) {
            return;
        }
        // Each section follows the same pattern. An empty list hides the header and grids.
        // Otherwise an existing adapter of the expected type gets the new items, or a new adapter
        // is created with the item size from DensityUtils.getItemSize, whose column argument
        // matches initGrids.
        if (ListUtils.isEmpty(result.getRecommendFineItem())) {
            fineLayout.setVisibility(View.GONE);
            fineGrid.setVisibility(View.GONE);
        } else {
            fineLayout.setVisibility(View.VISIBLE);
            fineGrid.setVisibility(View.VISIBLE);
            if (fineGrid.getAdapter() instanceof RecommendTopAdapter) {
                ((RecommendTopAdapter) fineGrid.getAdapter()).setItems(result.getRecommendFineItem());
            } else {
                int[] screenSetting = DensityUtils.getItemSize(getActivity(), 15, 10, 2, 16, 9);
                fineGrid.setAdapter(new RecommendTopAdapter(getContext(), result.getRecommendFineItem(), screenSetting[0], screenSetting[1]));
            }
        }
        // The small advert grid sits inside the exclusive branch, so small adverts show only while
        // the exclusive section has items.
        if (ListUtils.isEmpty(result.getExclusiveItem())) {
            exclusiveLayout.setVisibility(View.GONE);
            exclusiveGrid.setVisibility(View.GONE);
            exclusiveSmallGrid.setVisibility(View.GONE);
            smallAdGrid.setVisibility(View.GONE);
        } else {
            exclusiveLayout.setVisibility(View.VISIBLE);
            exclusiveGrid.setVisibility(View.VISIBLE);
            if (exclusiveGrid.getAdapter() instanceof RecommendGridAdapter) {
                ((RecommendGridAdapter) exclusiveGrid.getAdapter()).setItems(result.getExclusiveItem());
            } else {
                int[] screenSetting = DensityUtils.getItemSize(getActivity(), 15, 10, 2, 16, 9);
                exclusiveGrid.setAdapter(new RecommendGridAdapter(getContext(), result.getExclusiveItem(), screenSetting[0], screenSetting[1]));
            }
            // The small grid is hidden when its list is empty, but its adapter is still created or
            // updated with that list.
            exclusiveSmallGrid.setVisibility(ListUtils.isEmpty(result.getExclusiveSmallItem()) ? View.GONE : View.VISIBLE);
            if (exclusiveSmallGrid.getAdapter() instanceof SmallGridAdapterA) {
                ((SmallGridAdapterA) exclusiveSmallGrid.getAdapter()).setItems(result.getExclusiveSmallItem());
            } else {
                int[] screenSetting = DensityUtils.getItemSize(getActivity(), 15, 10, 4, 3, 4);
                exclusiveSmallGrid.setAdapter(new SmallGridAdapterA(getContext(), result.getExclusiveSmallItem(), screenSetting[0], screenSetting[1]));
            }

            smallAdGrid.setVisibility(ListUtils.isEmpty(result.getSmallAdvert()) ? View.GONE : View.VISIBLE);
            if (smallAdGrid.getAdapter() instanceof AdvertGridAdapter) {
                ((AdvertGridAdapter) smallAdGrid.getAdapter()).setItems(result.getSmallAdvert());
            } else {
                int[] screenSetting = DensityUtils.getItemSize(getActivity(), 15, 10, 2, 75, 28);
                smallAdGrid.setAdapter(new AdvertGridAdapter(getContext(), result.getSmallAdvert(), screenSetting[0], screenSetting[1]));
            }
        }
        if (ListUtils.isEmpty(result.getLatestItem())) {
            latestLayout.setVisibility(View.GONE);
            latestGrid.setVisibility(View.GONE);
            latestSmallGrid.setVisibility(View.GONE);
        } else {
            latestLayout.setVisibility(View.VISIBLE);
            latestGrid.setVisibility(View.VISIBLE);
            // The latest grid uses RecommendFineAdapter while the fine grid uses
            // RecommendTopAdapter. onItemClick tells them apart by these types.
            if (latestGrid.getAdapter() instanceof RecommendFineAdapter) {
                ((RecommendFineAdapter) latestGrid.getAdapter()).setItems(result.getLatestItem());
            } else {
                int[] screenSetting = DensityUtils.getItemSize(getActivity(), 15, 10, 2, 16, 9);
                latestGrid.setAdapter(new RecommendFineAdapter(getContext(), result.getLatestItem(), screenSetting[0], screenSetting[1]));
            }
            latestSmallGrid.setVisibility(ListUtils.isEmpty(result.getLatestSmallItem()) ? View.GONE : View.VISIBLE);
            if (latestSmallGrid.getAdapter() instanceof SmallGridAdapterB) {
                ((SmallGridAdapterB) latestSmallGrid.getAdapter()).setItems(result.getLatestSmallItem());
            } else {
                int[] screenSetting = DensityUtils.getItemSize(getActivity(), 15, 10, 4, 3, 4);
                latestSmallGrid.setAdapter(new SmallGridAdapterB(getContext(), result.getLatestSmallItem(), screenSetting[0], screenSetting[1]));
            }
        }
        if (ListUtils.isEmpty(result.getVipItem())) {
            vipLayout.setVisibility(View.GONE);
            vipGrid.setVisibility(View.GONE);
            vipSmallGrid.setVisibility(View.GONE);
        } else {
            vipLayout.setVisibility(View.VISIBLE);
            vipGrid.setVisibility(View.VISIBLE);
            if (vipGrid.getAdapter() instanceof RecommendHorizontalAdapter) {
                ((RecommendHorizontalAdapter) vipGrid.getAdapter()).setItems(result.getVipItem());
            } else {
                int[] screenSetting = DensityUtils.getItemSize(getActivity(), 15, 10, 2, 16, 9);
                vipGrid.setAdapter(new RecommendHorizontalAdapter(getContext(), result.getVipItem(), screenSetting[0], screenSetting[1]));
            }
            vipSmallGrid.setVisibility(ListUtils.isEmpty(result.getVipSmallItem()) ? View.GONE : View.VISIBLE);
            if (vipSmallGrid.getAdapter() instanceof SmallGridAdapterC) {
                ((SmallGridAdapterC) vipSmallGrid.getAdapter()).setItems(result.getVipSmallItem());
            } else {
                int[] screenSetting = DensityUtils.getItemSize(getActivity(), 15, 10, 4, 3, 4);
                vipSmallGrid.setAdapter(new SmallGridAdapterC(getContext(), result.getVipSmallItem(), screenSetting[0], screenSetting[1]));
            }
        }
        // With no slides, the banner container gets a placeholder background and its visibility is
        // left as it is. Otherwise it is made visible and the banner receives the slides.
        if (ListUtils.isEmpty(result.getAdvert())) {
            View bannerView = getView().findViewById(R.id.banner_layout);
            bannerView.setBackgroundResource(R.drawable.mkz_bg_loading_img);
        } else {
            getView().findViewById(R.id.banner_layout).setVisibility(View.VISIBLE);
            banner.setData(result.getAdvert());
        }
        // After each bound result the host learns which gender the page now shows.
        callback.onSexChanged(sex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void showError(Throwable throwable) {
        // Re-reads the stored gender (default 1), so a value passed to onSexChanged that was never
        // saved is replaced after a failed load.
        sex = Prefs.getPreferences(getContext()).getInt("mkz_choice_sex", 1);
    }

    /**
     * Sets the filter first because every request in createObservable reads sex. It then reloads
     * through the base class's loadData(true).
     */
    public void onSexChanged(int sex) {
        this.sex = sex;
        loadData(true);
    }

    public void resetScrollToTop() {
        DebugLog.logDebug("resetScrollToTop");
        // Scrolls the fragment's root view, not the inner scroll view. getView() is used without a
        // null check, so call this only while the view exists.
        this.getView().scrollTo(0, 0);
    }

    public void onComicAction(ComicBean result, String comicId) {
    }

    @Override
    public void onBannerClick(int position, BannerItem data) {
        // Each banner slide opens its link through SchemeRouter.
        SchemeRouter.open(getActivity(), data.getLink());
    }

    /**
     * 漫画详情页面
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Finds the comic by checking which adapter the clicked grid holds. Each of these seven
        // adapter types is set on exactly one grid in showData. An unknown adapter or an empty
        // comic id opens nothing.
        String comicId = null;
        if (parent.getAdapter() instanceof RecommendTopAdapter) {
            ComicBean result = ((RecommendTopAdapter) parent.getAdapter()).getItem(position);
            comicId = result.getComicId();
        } else if (parent.getAdapter() instanceof RecommendGridAdapter) {
            ComicBean result = ((RecommendGridAdapter) parent.getAdapter()).getItem(position);
            comicId = result.getComicId();
        } else if (parent.getAdapter() instanceof SmallGridAdapterA) {
            ComicBean result = ((SmallGridAdapterA) parent.getAdapter()).getItem(position);
            comicId = result.getComicId();
        } else if (parent.getAdapter() instanceof RecommendFineAdapter) {
            ComicBean result = ((RecommendFineAdapter) parent.getAdapter()).getItem(position);
            comicId = result.getComicId();
        } else if (parent.getAdapter() instanceof SmallGridAdapterB) {
            ComicBean result = ((SmallGridAdapterB) parent.getAdapter()).getItem(position);
            comicId = result.getComicId();
        } else if (parent.getAdapter() instanceof SmallGridAdapterC) {
            ComicBean result = ((SmallGridAdapterC) parent.getAdapter()).getItem(position);
            comicId = result.getComicId();
        } else if (parent.getAdapter() instanceof RecommendHorizontalAdapter) {
            ComicBean result = ((RecommendHorizontalAdapter) parent.getAdapter()).getItem(position);
            comicId = result.getComicId();
        }
        if (!TextUtils.isEmpty(comicId)) {
            startActivity(ComicDetailActivity.newIntent(comicId));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (banner != null) {
            banner.setAutoPlaying(false);
        }
        DebugLog.logDebug("onResume");
        // Restarts the timer after an error or an earlier unsubscribe. This relies on
        // onViewCreated having created the first subscription before onResume runs.
        if (scrollSubscription.isUnsubscribed()) {
            startScrollWatch();
        }
        // Paired with onPageEnd in onPause, so analytics records the time the tab is in the
        // foreground.
        MobclickAgent.onPageStart("RecommendTabFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (banner != null) {
            banner.setAutoPlaying(true);
        }
        MobclickAgent.onPageEnd("RecommendTabFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked for null because the fragment can be destroyed without onViewCreated ever
        // starting the timer.
        if (scrollSubscription != null) {
            scrollSubscription.unsubscribe();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // 页面进入的时候滚动到顶部
        if (!hidden) {
            // Only showing the fragment scrolls the root view to the top. Hiding it leaves the
            // position as it is.
            this.getView().scrollTo(0, 0);
        }
    }

    /**
     * Implemented by the host to receive each scroll offset and the gender used after each
     * successful load.
     */
    public interface RecommendCallback {
        void onScrollY(int y);

        void onSexChanged(int sex);
    }
}
