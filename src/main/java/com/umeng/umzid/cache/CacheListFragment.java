/*
 * Lists locally cached comics in a two-column grid, with a bar at the bottom showing disk usage
 * and free space, and a selection mode for deleting comics. onViewCreated reads all cache records
 * on an IO thread and hands them to showComics, which fills the adapter; loadComicDetails then
 * fetches each comic's status over the network and patches the matching item. Cache-change and
 * user-state signals set pendingRefresh, and refresh() consumes it to reload, while the
 * chapter-progress stream updates single items and the usage figures. refresh3 enters selection
 * mode, and onBookClicked, toggleSelectAll and updateManageBar keep the allSelected flag and the
 * manage bar in step until deleteSelected or setPageVisible leaves it.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.views.SwipeRefreshLayout;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ComicDetail;
import com.solmetec.mkzhd.business.cache.CacheDetailActivity;
import com.solmetec.mkzhd.business.cache.CacheService;
import com.solmetec.mkzhd.business.cache.data.CacheManager;
import com.solmetec.mkzhd.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkzhd.business.cache.data.ComicCacheBean;
import com.solmetec.mkzhd.business.read.ReadPrefs;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.common.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Action1;
import rx.Subscriber;
import rx.subjects.BehaviorSubject;

/**
 * Runs inside LoadingStateFragment, which supplies the content view, the empty view and showState
 * switching; createContentView and createEmptyView plug into it.
 */
public class CacheListFragment extends LoadingStateFragment implements View.OnClickListener, Refreshable, Refreshable2 {

    /**
     * Set by the cache-changed subject and by user state 1. refresh() clears it and reloads once,
     * so several signals between two refresh calls cause a single reload.
     */
    private boolean pendingRefresh;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private CacheListAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private TextView usageText;
    private TextView remainText;
    private LinearLayout memoryLayout;
    private View footerView;
    private View manageView;
    private TextView selectAllText;
    private TextView selectedCountText;
    private View deleteButton;
    /**
     * When true, the next select-all tap selects every item. When false, it clears the selection.
     * toggleSelectAll flips it and updateManageBar resets it from the adapter.
     */
    private boolean allSelected = true;

    /**
     * Static and shared by every instance. As a BehaviorSubject it replays its latest value to new
     * subscribers, so a fragment created after notifyCacheChanged still gets pendingRefresh set in
     * onCreate.
     */
    private static final BehaviorSubject<Boolean> cacheChangedSubject =
        BehaviorSubject.create();

    /**
     * Only marks instances as stale; the reload waits for their next refresh() call.
     */
    public static void notifyCacheChanged() {
        cacheChangedSubject.onNext(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cacheChangedSubject
            .compose(bindUntilEvent(LifecycleEvent.DESTROY))
            .subscribe(
                new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        CacheListFragment.this.pendingRefresh = true;
                    }
                });

        // Each subscription here is bound to DESTROY, so it lives for the whole fragment and not
        // just while the view exists. State 1 only defers a reload, while state 2 reloads straight
        // away.
        UserManager.getInstance().getStateObservable()
            .compose(bindUntilEvent(LifecycleEvent.DESTROY))
            .subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer state) {
                    if (state == 1) {
                        CacheListFragment.this.pendingRefresh = true;
                    } else if (state == 2) {
                        loadCachedComics();
                    }
                }
            });

        HistoryFragment.loginSubject
            .compose(bindUntilEvent(LifecycleEvent.DESTROY))
            .subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    // adapter exists only after createContentView, so a signal that arrives before
                    // the view is built is dropped.
                    if (adapter != null) {
                        adapter.setComicBeans(ReadPrefs.getHistoryWithNames(getContext()));
                        adapter.notifyDataSetChanged();
                    }
                }
            });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is added first and the usage bar second, so the bar is drawn on top of the
        // list. It is pinned to the bottom at a fixed height of 21dp.
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.mkz_fragment_cache_list, container, false);

        memoryLayout = (LinearLayout) inflater.inflate(R.layout.mkz_layout_cache_memory, layout, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(getContext(), 21.0F));
        layoutParams.gravity = Gravity.BOTTOM;

        layout.addView(super.onCreateView(inflater, container, savedInstanceState));
        layout.addView(memoryLayout, layoutParams);

        return layout;
    }

    /**
     * In selection mode a tap toggles the comic's membership in the selected list. For example,
     * with [A] selected, tapping A gives [] and tapping B gives [A, B]. contains and remove rely
     * on ComicCacheBean equality. Outside selection mode the tap opens the detail screen.
     */
    public void onBookClicked(ComicCacheBean comic) {

        FragmentActivity owner = getActivity();
        if (adapter.isSelectionMode()) {
            // When the adapter reports no selection, a fresh list is built and passed back through
            // setSelectedBeans instead of adding to the returned one.
            List<ComicCacheBean> selectedComics = adapter.getSelectedBeans().isEmpty() ? new ArrayList<ComicCacheBean>() : adapter.getSelectedBeans();
            if (selectedComics.contains(comic)) {
                selectedComics.remove(comic);
            } else {
                selectedComics.add(comic);
            }
            adapter.setSelectedBeans(selectedComics);
            // Runs before the redraw so the select-all label and the delete button already match
            // the new selection.
            updateManageBar();
            adapter.notifyDataSetChanged();
        } else {
            startActivity(CacheDetailActivity.newIntent(owner, comic));
        }
    }

    @Override
    protected View createContentView(ViewGroup parent) {

        // Inflated without a parent; the base class is expected to attach the returned view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mkz_history_list, null);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sl_history);
        recyclerView = (RecyclerView) view.findViewById(R.id.lv_history);

        adapter = new CacheListAdapter(getActivity(), false);
        adapter.setOnItemClickListener(new CacheListAdapter.OnCacheClickListener() {
            @Override
            public void onItemClick(ComicCacheBean comicCacheBean) {
                onBookClicked(comicCacheBean);
            }
        });
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        // Item view type 2 fills both columns of the two-span grid, as the footer or header row
        // would. Every other type takes one column, so two comics sit side by side.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return adapter.getItemViewType(i) == 2 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setDefaultView(true);
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        // Pull-to-refresh and load-more are both switched off. The listeners below are empty and
        // only satisfy the widget.
        swipeRefreshLayout.setCanLoadMore(false);
        swipeRefreshLayout.setLoadMore(false);
        swipeRefreshLayout.setCanRefresh(false);
        swipeRefreshLayout.setOnPullRefreshListener(new SwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the usage figures on every resume, since files may have been added or deleted
        // while the page was hidden.
        refreshDiskUsage();
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        View view = super.createEmptyView(parent);
        // Reuses the base empty layout and only swaps in the cache-specific image and the two
        // texts.
        ImageView emptyImage = (ImageView) view.findViewById(R.id.empty_img);
        emptyImage.setImageResource(R.drawable.mkz_default_downnull);
        TextView textView = (TextView) view.findViewById(R.id.empty_text);
        textView.setText(R.string.mkz_cache_empty_tip);
        textView = (TextView) view.findViewById(R.id.empty_action_text);
        textView.setText(R.string.mkz_please_cache_tip);
        return view;
    }

    @Override
    protected void onRetry() {
        loadCachedComics();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These ids live in memoryLayout. That layout is already part of the view returned by
        // onCreateView, so the lookups here can find it.
        usageText = (TextView) view.findViewById(R.id.tv_size_usage);
        remainText = (TextView) view.findViewById(R.id.tv_size_remain);

        footerView = createFooter();
        // The list loads first, and then progress updates are observed; both run once per view
        // creation.
        loadCachedComics();

        observeCacheProgress();
    }

    /**
     * Reads sizes on an IO thread and writes the two labels on the main thread. The call is
     * skipped when there is no Context. bindToLifecycle drops the result if the fragment's
     * lifecycle ends first.
     */
    private void refreshDiskUsage() {
        final Context context = getContext();

        if (context != null) {
            Observable.fromCallable(new Callable<String[]>() {
                @Override
                public String[] call() throws Exception {
                    String usage, remain;

                    SafeDiskCache cache = SafeDiskCache.findInstance(2);
                    // A missing cache instance counts as 0 bytes used.
                    long usageSize = (cache != null) ? cache.getCurrentSize() : 0L;
                    long remainSize = StorageUtils.getCacheFreeSpace(context);

                    // Anything under 1024 bytes is shown as "0KB". For example, 800 bytes shows
                    // "0KB", while 2048 bytes goes through formatFileSize.
                    usage = (usageSize < 1024) ? "0KB" : FileUtils.formatFileSize(usageSize);
                    remain = FileUtils.formatFileSize(remainSize);

                    return new String[]{usage, remain};
                }
            }).compose(this.<String[]>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String[]>() {
                    @Override
                    public void call(String[] strings) {
                        usageText.setText(getString(R.string.mkz_disk_usage, strings[0]));
                        remainText.setText(getString(R.string.mkz_disk_remain, strings[1]));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        }
    }

    /**
     * Each progress event goes to onChapterCacheUpdated. Events with status 50 are also logged and
     * trigger a recount of disk usage. Delivery happens on the main thread.
     */
    private void observeCacheProgress() {

        CacheService.getCacheSubject()
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<ChapterCacheInfo>() {
                @Override
                public void call(ChapterCacheInfo info) {
                    onChapterCacheUpdated(info);
                    if (info.getStatus() == 50) {
                        DebugLog.logDebugWithTag("DataOpt", "缓存的进度更新：" + info.getShowNumber());
                        refreshDiskUsage();
                    }
                }
            });
    }

    /**
     * Only status 50 re-reads the comic's cache record, on an IO thread, and replaces it in the
     * adapter. Other statuses are ignored, and query errors fall into an empty handler.
     */
    private void onChapterCacheUpdated(final ChapterCacheInfo info) {

        if (info.getStatus() == 50) {
            Observable.fromCallable(new Callable<ComicCacheBean>() {
                @Override
                public ComicCacheBean call() throws Exception {
                    return CacheManager.queryComicCache(info.getComicId());
                }
            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ComicCacheBean>() {
                    @Override
                    public void call(ComicCacheBean cacheBean) {
                        // The query may return null, and the adapter may not exist yet; either
                        // case skips the update.
                        if (cacheBean != null && adapter != null) {
                            adapter.updateBean(cacheBean);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {}
                });
        }
    }

    /**
     * Reads every cached comic on an IO thread, then shows the list and starts fetching details.
     * Called from onViewCreated, onRetry, user state 2 and refresh().
     */
    private void loadCachedComics() {
        Observable.fromCallable(new Callable<List<ComicCacheBean>>() {
            @Override
            public List<ComicCacheBean> call() throws Exception {
                return CacheManager.getAllComicCaches();
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<List<ComicCacheBean>>() {
                @Override
                public void call(List<ComicCacheBean> comics) {
                    CacheListFragment.this.showComics(comics);
                    loadComicDetails(comics);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Only shows state 4 when nothing is displayed, so a failed reload leaves an
                    // existing list on screen.
                    if (adapter == null || adapter.getItems().isEmpty()) {
                        CacheListFragment.this.showState(4);
                    }
                }
            });
    }

    /**
     * flatMap runs one network request per cached comic and merges the results, so they arrive in
     * any order. Each result is matched back to its item by id. An error from any request ends the
     * whole stream.
     */
    private void loadComicDetails(List<ComicCacheBean> comics) {
        Observable.from(comics).flatMap(new Func1<ComicCacheBean, Observable<ComicDetail>>() {
            @Override
            public Observable<ComicDetail> call(ComicCacheBean comicCacheBean) {
                return ApiManager.getInstance(getContext())
                    .getComicInfo(comicCacheBean.getComicId());
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<ComicDetail>() {
                @Override
                public void call(ComicDetail comic) {
                    updateComicStatus(comic);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (adapter == null || adapter.getItems().isEmpty()) {
                        CacheListFragment.this.showState(4);
                    }
                }
            });
    }

    /**
     * The adapter is searched by comic id. Only the status field is copied from the network
     * result, and ids not found in the adapter are ignored.
     */
    private void updateComicStatus(ComicDetail comic) {
        ComicCacheBean cacheBean = adapter.findById(comic.getComicId());
        if (cacheBean != null) {
            cacheBean.setStatus(comic.getStatus());
            adapter.updateBean(cacheBean);
        }
    }

    private void showComics(List<ComicCacheBean> comics) {
        // Empty list: show state 3, then wipe the shared disk cache (instance
        // 2) and recount usage. The service stop flag is raised around the clear and lowered after
        // it so the download service is not writing while files are removed.
        Context context = getContext();
        // A non-empty list with no Context shows nothing and leaves the adapter as it was. The
        // bookshelf refresh below is requested in every case.
        if (ListUtils.isEmpty(comics)) {
            // 没数据？
            showState(3);

            CacheService.setStopRequested(true);
            SafeDiskCache cache = SafeDiskCache.findInstance(2);
            if (cache != null) {
                cache.clear();
            }
            refreshDiskUsage();
            CacheService.setStopRequested(false);
        } else if (context != null) {
            // 设置显示状态
            showState(1);

            List<ComicBean> cache = ReadPrefs.getHistoryWithNames(getContext());
            // History names are loaded before the items are replaced so the adapter can use them
            // when it redraws the new rows.
            adapter.setComicBeans(cache);
            // The old items are cleared first, so a reload replaces the list instead of appending
            // duplicates.
            adapter.clearItems();
            adapter.addItems(comics);
        }

        BookshelfFragment.requestHistoryRefresh();
    }

    private View createFooter() {
        return inflater.inflate(R.layout.mkz_layout_bookshelf_list_footer, null);
    }

    /**
     * Receives clicks from the two buttons wired in showManageBar and dispatches them by view id.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_select_all) {
            toggleSelectAll();
        } else if (view.getId() == R.id.btn_delete) {
            deleteSelected();
        }
    }

    /**
     * With allSelected true, it selects all, sets the flag to false and shows the unselect label
     * with the "on" icon. The next tap clears the selection and restores the select label and the
     * "off" icon.
     */
    private void toggleSelectAll() {
        if (adapter != null) {
            if (allSelected) {
                adapter.selectAll();
            } else {
                adapter.clearSelection();
            }
            allSelected = !allSelected;
            if (allSelected) {
                selectAllText.setText(R.string.mkz_cache_select_all);
                selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_book_choose_off, 0, 0, 0);
            } else {
                selectAllText.setText(R.string.mkz_cache_unselect_all);
                selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_book_choose_on, 0, 0, 0);
            }
        }
    }

    /**
     * Syncs the bar with the adapter after each selection change. When every item is selected,
     * allSelected becomes false so the next tap clears. The delete button is highlighted only
     * while at least one item is selected.
     */
    private void updateManageBar() {
        if (adapter != null) {
            if (adapter.isAllSelected()) {
                allSelected = false;
                selectAllText.setText(R.string.mkz_cache_unselect_all);
                selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_book_choose_on, 0, 0, 0);
            } else {
                allSelected = true;
                selectAllText.setText(R.string.mkz_cache_select_all);
                selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_book_choose_off, 0, 0, 0);
            }
            if (adapter.getSelectedBeans().size() > 0) {
                deleteButton.setBackgroundColor(getResources().getColor(R.color.mkz_guide));
                selectedCountText.setTextColor(getResources().getColor(R.color.white));
                selectedCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_book_del_on, 0, 0, 0);
            } else {
                deleteButton.setBackgroundColor(getResources().getColor(R.color.white));
                selectedCountText.setTextColor(getResources().getColor(R.color.mkz_gray4));
                selectedCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_book_del_off, 0, 0, 0);
            }
        }
    }

    /**
     * The rows are removed from the adapter first, so the list updates at once. Then one delete
     * intent per comic goes to CacheService, and the files are deleted on an IO thread. When
     * nothing selected, only a toast is shown.
     */
    private void deleteSelected() {
        if (adapter != null) {
            List<ComicCacheBean> selectedComics = adapter.getSelectedBeans();
            if (selectedComics.isEmpty()) {
                DialogUtils.showToast(getActivity(), Integer.valueOf(R.string.mkz_toast_no_comic), false);
            } else {
                adapter.removeSelected();
                // If the list is now empty, the page switches to the same state that showComics
                // uses for an empty list, and the manage bar slides away.
                if (adapter.getItems().isEmpty()) {
                    showState(3);
                    hideManageBar(true);
                    BookshelfFragment.requestHistoryRefresh();
                }
                final Context context = getActivity();
                for (ComicCacheBean comic : selectedComics) {
                    context.startService(CacheService.createDeleteIntent(context, comic.getComicId()));
                }
                // The stop flag is raised only when the whole list was deleted, and the IO task
                // lowers it after the shared cache is cleared.
                if (adapter.getItems().isEmpty()) {
                    CacheService.setStopRequested(true);
                }

                // delete the cached files off the main thread
                Observable.just(selectedComics)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<List<ComicCacheBean>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }

                        @Override
                        public void onNext(List<ComicCacheBean> comics) {
                            // Runs on the IO thread. refreshDiskUsage still posts its label update
                            // to the main thread, and it runs once after each comic so the usage
                            // falls step by step.
                            for (ComicCacheBean cache : comics) {
                                CacheManager.deleteComicCache(cache);
                                refreshDiskUsage();
                            }
                            // When no items remain, the shared cache instance 2 is wiped as well,
                            // matching what showComics does for an empty list.
                            if (adapter.getItems().isEmpty()) {
                                SafeDiskCache cache = SafeDiskCache.findInstance(2);
                                if (cache != null) {
                                    cache.clear();
                                }
                                refreshDiskUsage();
                            }
                            CacheService.setStopRequested(false);
                        }
                    });
                // Leaves selection mode and slides the manage bar out, which also makes the usage
                // bar visible again.
                setPageVisible(true);

                BookshelfFragment.requestHistoryRefresh();
            }
        }
    }


    @Override
    public boolean isReady() {
        // Reports true only once an adapter exists and holds at least one comic.
        return adapter!= null && !adapter.getItems().isEmpty();
    }

    /**
     * Enters selection mode and registers updateManageBar as the listener for selection changes.
     * allSelected is reset so the first select-all tap selects every comic, and the usage bar is
     * hidden while the manage bar is up.
     */
    @Override
    public void refresh3() {
        if (adapter != null) {
            adapter.setSelectionMode(true, new CacheListAdapter.OnSelectionChangedListener() {
                @Override
                public void onSelectionChanged() {
                    updateManageBar();
                }
            });
        }
        allSelected = true;
        showManageBar();
        memoryLayout.setVisibility(View.GONE);
    }

    @Override
    public void setPageVisible(boolean show) {
        if (adapter != null && adapter.isSelectionMode()) {
            adapter.setSelectionMode(false, null);
        }
        hideManageBar(show);
    }

    /**
     * The bar is inflated once and added to stateContainer at the bottom; later calls reuse it and
     * only reset the select-all label and icon. It is made visible before the slide-in starts, so
     * the animation is seen, and set visible again when it ends.
     */
    private void showManageBar() {
        if (manageView == null) {
            // The throwaway FrameLayout only supplies layout params for inflation, because the
            // view is attached to stateContainer below.
            View view = inflater.inflate(R.layout.mkz_layout_bookself_mange,
                new FrameLayout(getContext()));
            view.setBackgroundColor(Color.argb(200, 255, 255, 255));
            view.findViewById(R.id.btn_select_all).setOnClickListener(this);
            view.findViewById(R.id.btn_delete).setOnClickListener(this);
            selectAllText = (TextView) view.findViewById(R.id.tv_select_all);
            selectedCountText = (TextView) view.findViewById(R.id.tv_cache_selected);
            deleteButton = view.findViewById(R.id.btn_delete);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            stateContainer.addView(view, layoutParams);
            manageView = view;
        } else {
            selectAllText.setText(R.string.mkz_cache_select_all);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_book_choose_off, 0, 0, 0);
        }

        Animation slideIn = AnimationUtils.loadAnimation(getActivity(),
            R.anim.mkz_menu_bottom_slide_in);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                manageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        manageView.setVisibility(View.VISIBLE);
        manageView.startAnimation(slideIn);
    }

    /**
     * The usage bar is restored in every case. The manage bar is handled only if it exists and is
     * not already GONE. Without animation it is hidden at once; otherwise it is set to GONE when
     * the slide-out ends.
     */
    private void hideManageBar(boolean anim) {
        memoryLayout.setVisibility(View.VISIBLE);
        if (manageView != null && manageView.getVisibility() != View.GONE) {
            if (!anim) {
                manageView.setVisibility(View.GONE);
            } else {
                Animation slideOut = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.mkz_menu_bottom_slide_out);
                slideOut.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            manageView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                manageView.startAnimation(slideOut);
            }
        }
    }

    /**
     * Reloads only when a signal has set pendingRefresh since the last call. The flag is cleared
     * before loading, so a signal during the load marks the list stale again.
     */
    @Override
    public void refresh() {
        if (this.pendingRefresh) {
            this.pendingRefresh = false;
            loadCachedComics();
        }
    }
}
