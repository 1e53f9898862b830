/*
 * Shows the user's cached comics in a two-column grid, with the cache size and free storage space,
 * and lets the user pick several of them in a batch panel and act on them. loadCacheList reads
 * every record from ComicCacheStore and passes the result to applyCacheList, which fills the
 * adapter. It then passes the same list to loadComicDetails, which asks ApiClient for each comic's
 * detail and copies its status back onto the matching item. The pendingRefresh flag is set by the
 * static refreshSubject and by user-state events, and it is consumed by refreshIfPending. The
 * selectAll flag records what the next tap on the select-all control will do. Progress events from
 * CacheService with status 50 re-read that comic's record and recompute the sizes.
 */
package com.solmetec.mkzhd.business.main.bookshelf;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.trello.rxlifecycle.android.FragmentEvent;
import com.umeng.umzid.pro.ij;
import com.umeng.umzid.pro.lj;
import com.umeng.umzid.pro.nd;
import com.umeng.umzid.pro.qd;
import com.umeng.umzid.pro.vl;
import com.umeng.umzid.pro.yl;
import com.umeng.umzid.pro.zd;
import com.umeng.umzid.pro.zj;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.base.fragment.BaseDetailFragment;
import com.solmetec.library.utils.CollectionUtil;
import com.solmetec.library.utils.DensityUtils;
import com.solmetec.library.utils.DialogToastUtils;
import com.solmetec.library.utils.FileSizeUtils;
import com.solmetec.library.utils.LogUtils;
import com.solmetec.library.views.SwipeRefreshLayout;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ComicDetail;
import com.solmetec.mkzhd.business.cache.CacheDetailActivity;
import com.solmetec.mkzhd.business.cache.CacheService;
import com.solmetec.mkzhd.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkzhd.business.cache.data.ComicCacheBean;
import com.solmetec.mkzhd.business.cache.data.ComicCacheStore;
import com.solmetec.mkzhd.business.read.ReadHistoryStore;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.j;

/**
 * Clicks on the two batch-panel buttons arrive through the View.OnClickListener part; the other
 * two interfaces supply the batch-mode and refresh entry points that other screens call.
 */
public class CacheListFragment extends BaseDetailFragment implements BatchEditable, View.OnClickListener, FragmentCallback {

    /**
     * The subject is static, so one requestRefresh call reaches every live instance. Each instance
     * only sets its own pendingRefresh flag, and the list reload waits until refreshIfPending
     * runs.
     */
    private static final yl<Boolean> refreshSubject = yl.m();

    private TextView cacheSizeText;
    private TextView freeSpaceText;

    private LinearLayout bottomBar;
    private View batchPanel;
    private TextView selectAllText;
    private TextView deleteText;
    private View startView;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private zd cacheAdapter;

    /**
     * When true, the next tap on select-all selects every item; when false, it deselects them.
     * Entering batch mode resets it to true, and both toggleSelectAll and updateSelectionUi
     * rewrite it.
     */
    private boolean selectAll = true;
    /**
     * Set by requestRefresh and by user state 1; refreshIfPending clears it and reloads the list.
     */
    private boolean pendingRefresh;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The subscription lasts until onDestroy rather than onDestroyView, so a request that
        // arrives while the view is gone still marks a pending reload.
        refreshSubject
                .a(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY))
                .b(new lj<Boolean>() {
                    @Override
                    public void call(Boolean refresh) {
                        pendingRefresh = true;
                    }
                });

        // A user state of 1 only defers the reload and 2 reloads at once; any other value is
        // ignored.
        UserManager.getInstance().getUserStateSubject()
                .a(this.<Integer>bindUntilEvent(FragmentEvent.DESTROY))
                .b(new lj<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if (integer.intValue() == 1) {
                            pendingRefresh = true;
                        } else if (integer.intValue() == 2) {
                            loadCacheList();
                        }
                    }
                });

        // When the history list announces a refresh, the read history is read again, handed to the
        // adapter, and every row is redrawn. Nothing happens before createContentView has built
        // the adapter.
        HistoryListFragment.refreshSubject
                .a(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY))
                .b(new lj<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (cacheAdapter != null) {
                            List<ComicBean> historyList = ReadHistoryStore.getReadHistory(getContext());
                            cacheAdapter.d(historyList);
                            cacheAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root frame holds the base fragment's view with the bottom bar over it. The bar is
        // inflated against rootLayout only for layout params and is attached later, after the base
        // view, so that FrameLayout draws it on top.
        final FrameLayout rootLayout = (FrameLayout) inflater.inflate(2131427498, container, false);
        bottomBar = (LinearLayout) inflater.inflate(2131427547, rootLayout, false);

        // The bar is 21dp high, converted to pixels for the current density, and pinned to the
        // bottom by its gravity.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(getContext(), 21));
        params.gravity = Gravity.BOTTOM;

        rootLayout.addView(super.onCreateView(inflater, container, savedInstanceState));
        rootLayout.addView(bottomBar, params);

        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizes are recomputed on every resume, so downloads or deletions made on other screens
        // show up when the user returns.
        loadCacheSize();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cacheSizeText = (TextView) view.findViewById(R.id.tv_cache_size);
        freeSpaceText = (TextView) view.findViewById(R.id.tv_free_space);
        createFooterView();
        // The list is loaded before the progress subscription starts; progress events that arrive
        // later update items the first query already placed.
        loadCacheList();
        observeCacheProgress();
    }

    /**
     * Builds two formatted strings inside a fromCallable: index 0 is the cache size and index 1 is
     * the free space. A cache under 1024 bytes is shown as the literal "0KB"; for example, 500
     * bytes gives "0KB" and 2048 bytes goes through FileSizeUtils. Errors are only printed, and
     * the chain is bound to the fragment lifecycle.
     */
    private void loadCacheSize() {
        final Context context = getContext();
        // The free-space query needs a Context, so a detached fragment skips the whole computation
        // and leaves the labels as they are.
        if (context == null) {
            return;
        }
        Observable.fromCallable(new Callable<String[]>() {
            @Override
            public String[] call() throws Exception {
                long cacheSize;
                // 计算缓存大小
                qd directory = qd.a(2);
                // A missing directory counts as 0 bytes, which the threshold below turns into
                // "0KB".
                if (directory != null) {
                    cacheSize = directory.b();
                } else {
                    cacheSize = 0;
                }
                // 计算剩余空间
                long freeSpace = nd.a(context);
                String cacheSizeStr = (cacheSize < 1024) ? "0KB" : FileSizeUtils.formatSize(cacheSize);
                String freeSpaceStr = FileSizeUtils.formatSize(freeSpace);
                return new String[]{cacheSizeStr, freeSpaceStr};
            }
        })
                .a(this.bindToLifecycle())
                .b(vl.d())
                .a(ij.a())
                .b(new lj<String[]>() {
                    @Override
                    public void call(String[] strings) {
                        // Each string is put into a format resource, so the label text comes from
                        // resources and the number is supplied by the callable.
                        cacheSizeText.setText(getString(2131689811, strings[0]));
                        freeSpaceText.setText(getString(2131689810, strings[1]));
                    }
                }, new lj<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Any caller can flag every live instance for a reload without holding a reference to one.
     */
    public static void requestRefresh() {
        refreshSubject.onNext(true);
    }

    @Override
    public void exitSelectionMode(boolean withAnim) {
        if (cacheAdapter != null) {
            if (cacheAdapter.f()) {
                cacheAdapter.a(false, null);
            }
        }
        hideBatchPanel(withAnim);
    }

    @Override
    public boolean hasCachedItems() {
        return cacheAdapter != null && !cacheAdapter.b().isEmpty();
    }

    @Override
    protected void onRetry() {
        loadCacheList();
    }

    @Override
    public void onClick(View view) {
        // 全选或取消全选
        if (view.getId() == R.id.ll_select_all) {
            toggleSelectAll();
            return;
        }
        // 删除选中的缓存
        if (view.getId() == R.id.ll_start) {
            startCaching();
            return;
        }
    }

    @Override
    public void refreshIfPending() {
        // The flag is cleared before the reload, so one pending request leads to exactly one
        // reload.
        if (pendingRefresh) {
            pendingRefresh = false;
            loadCacheList();
        }
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        // The base empty view is reused, and its image and two text views get this screen's
        // resources.
        View emptyView = super.createEmptyView(container);
        ((ImageView) emptyView.findViewById(2131296580)).setImageResource(2131231123);
        ((TextView) emptyView.findViewById(2131296581)).setText(2131689679);
        ((TextView) emptyView.findViewById(2131296579)).setText(2131690008);
        return emptyView;
    }

    private View createFooterView() {
        return layoutInflater.inflate(2131427542, null);
    }

    /**
     * 进入编辑模式，底部切换为批量操作栏
     */
    @Override
    public void exitEditMode() {
        if (cacheAdapter != null) {
            // Calls a(true, callback) on the adapter, and the callback runs updateSelectionUi.
            // selectAll is reset to true so the first tap selects everything. The batch panel is
            // shown and the bottom bar hidden; exitSelectionMode reverses all of this.
            cacheAdapter.a(true, new zd.i() {
                @Override
                public void a() {
                    updateSelectionUi();
                }
            });
        }
        selectAll = true;
        showBatchPanel();
        bottomBar.setVisibility(View.GONE);
    }

    private void showBatchPanel() {
        // 第一次创建
        if (batchPanel == null) {
            // inflate(resource, parent) with a non-null parent attaches the layout to that parent
            // and returns the parent, so view here is the wrapping FrameLayout. The background,
            // the findViewById lookups and the later addView therefore all act on that wrapper.
            ViewGroup parent = new FrameLayout(getContext());
            View view = layoutInflater.inflate(2131427541, parent);
            // Alpha 200 of 255 makes a partly see-through white backdrop.
            view.setBackgroundColor(Color.argb(200, 255, 255, 255));

            view.findViewById(R.id.ll_select_all).setOnClickListener(this);
            view.findViewById(R.id.ll_start).setOnClickListener(this);

            selectAllText = (TextView) view.findViewById(R.id.tv_select_all);
            deleteText = (TextView) view.findViewById(R.id.tv_start_cache);
            startView = view.findViewById(R.id.ll_start);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;

            // The panel is added to contentLayout only once, at the bottom, and is reused on later
            // calls.
            contentLayout.addView(view, params);
            batchPanel = view;

        } else {
            // On reuse, only the select-all label and icon are reset, to the same pair shown while
            // selectAll is true.
            selectAllText.setText(2131689690);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(2131231165, 0, 0, 0);
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), 2130771989);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel is kept visible when the enter animation ends.
                batchPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The panel is made visible before the enter animation starts, on both the first and the
        // later calls.
        batchPanel.setVisibility(View.VISIBLE);
        batchPanel.startAnimation(animation);
    }

    private void hideBatchPanel(boolean withAnim) {
        // The bottom bar comes back at once, before any exit animation has run.
        bottomBar.setVisibility(View.VISIBLE);

        // Nothing is done if the panel was never created or is already GONE. With animation, the
        // panel stays visible until the exit animation ends.
        if (batchPanel != null && batchPanel.getVisibility() != View.GONE) {
            if (!withAnim) {
                batchPanel.setVisibility(View.GONE);
            } else {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), 2130771990);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        batchPanel.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                batchPanel.startAnimation(animation);
            }
        }
    }

    public void onCacheItemClicked(ComicCacheBean bean) {
        FragmentActivity context = getActivity();

        // When the adapter's f() returns true, the tapped item's place in the adapter's d() list
        // is toggled and the list is handed back through c(). For example, with [A] selected,
        // tapping A leaves [] and tapping B then gives [B]. Otherwise the tap opens
        // CacheDetailActivity. contains and remove use ComicCacheBean.equals. The adapter must
        // already exist.
        if (cacheAdapter.f()) {
            List<ComicCacheBean> selectedList = cacheAdapter.d();
            selectedList = selectedList.isEmpty() ? new ArrayList<ComicCacheBean>() : selectedList;
            if (selectedList.contains(bean)) {
                selectedList.remove(bean);
            } else {
                selectedList.add(bean);
            }
            cacheAdapter.c(selectedList);
            updateSelectionUi();
            cacheAdapter.notifyDataSetChanged();
        } else {
            startActivity(CacheDetailActivity.newIntent(context, bean));
        }
    }

    /**
     * Two independent updates: the select-all label follows the adapter's e(), and the start
     * button's colours follow whether d() has at least one item.
     */
    private void updateSelectionUi() {
        if (cacheAdapter == null) {
            return;
        }

        // selectAll is written here as well, so a selection made by single taps keeps the next
        // select-all tap consistent with the label.
        if (cacheAdapter.e()) {
            // 所有条目均已选中
            selectAll = false; // 此刻所有条目都选上了，再对全选进行点击应该是取消全选
            selectAllText.setText(2131689701);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(2131231166, 0, 0, 0);
        } else {
            selectAll = true; // 此刻没有所有条目都选上了，再对全选进行点击应该是全选
            selectAllText.setText(2131689690);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(2131231165, 0, 0, 0);
        }

        if (cacheAdapter.d().size() > 0) {
            startView.setBackgroundColor(getResources().getColor(2131099820));
            deleteText.setTextColor(getResources().getColor(2131099928));
            deleteText.setCompoundDrawablesWithIntrinsicBounds(
                    2131231168, 0, 0, 0);
        } else {
            startView.setBackgroundColor(getResources().getColor(2131099928));
            deleteText.setTextColor(getResources().getColor(2131099810));
            deleteText.setCompoundDrawablesWithIntrinsicBounds(
                    2131231167, 0, 0, 0);
        }
    }

    private void toggleSelectAll() {
        if (cacheAdapter == null) {
            return;
        }

        // Calls h() when selectAll is true and i() otherwise, then flips the flag. For example, on
        // the first tap after entering batch mode, h() runs, the flag becomes false and the label
        // switches to the second text and icon.
        if (selectAll) {
            cacheAdapter.h();
        } else {
            cacheAdapter.i();
        }

        selectAll = !selectAll;

        if (selectAll) {
            // 下次点击时:"全选"
            selectAllText.setText(2131689690);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(2131231165, 0, 0, 0);
        } else {
            // 下次点击时:"取消全选"
            selectAllText.setText(2131689701);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(2131231166, 0, 0, 0);
        }
    }

    private void startCaching() {
        if (cacheAdapter == null) {
            return;
        }
        // An empty selection shows a toast and stops; nothing is sent to CacheService.
        List<ComicCacheBean> selectedList = cacheAdapter.d();

        if (selectedList.isEmpty()) {
            DialogToastUtils.showToast(getActivity(), 2131690195, false);
            return;
        }

        // After g(), an empty b() switches to empty state 3, hides the panel with animation and
        // tells the bookshelf to refresh.
        cacheAdapter.g();

        if (cacheAdapter.b().isEmpty()) {
            showStateView(3);
            hideBatchPanel(true);
            BookshelfFragment.requestBuyStateRefresh();
        }

        Context context = getActivity();
        // One CacheService intent is started for each selected comic id.
        for (ComicCacheBean bean : selectedList) {
            context.startService(CacheService.createIntent(context, bean.getComicId()));
        }

        // setClearing(true) is raised only when the adapter's list is now empty; the pass below
        // lowers it after its directory wipe.
        if (cacheAdapter.b().isEmpty()) {
            CacheService.setClearing(true);
        }

        // The store deletions run inside an Observable whose observer does nothing on completion
        // or error. setClearing(false) is reached only at the end of onNext, and it runs even if
        // the flag was never raised.
        Observable.just(selectedList)
                .b(vl.d())
                .a(new j<List<ComicCacheBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<ComicCacheBean> beanList) {

                        for (ComicCacheBean bean : beanList) {
                            // 去掉 selected 的缓存数据信息
                            ComicCacheStore.delete(bean);
                            // Sizes are recomputed after each deleted record, so the labels follow
                            // the deletions one by one.
                            loadCacheSize();
                        }

                        // Only when no cached items remain is the whole qd.a(2) directory cleared
                        // and the size recomputed.
                        if (cacheAdapter.b().isEmpty()) {
                            // 清除缓存
                            qd.a(2).clear();
                            loadCacheSize();
                        }
                        CacheService.setClearing(false);
                    }
                });

        // 刷新
        exitSelectionMode(true);
        BookshelfFragment.requestBuyStateRefresh();
    }

    private void loadCacheList() {
        // Success passes the same list first to applyCacheList and then to loadComicDetails. On
        // failure, error state 4 is shown only when nothing is listed yet; an existing list stays
        // on screen.
        Observable.fromCallable(new Callable<List<ComicCacheBean>>() {
            @Override
            public List<ComicCacheBean> call() throws Exception {
                return ComicCacheStore.queryAll();
            }
        })
                .b(vl.d())
                .a(ij.a())
                .b(new lj<List<ComicCacheBean>>() {
                    @Override
                    public void call(List<ComicCacheBean> beanList) {
                        applyCacheList(beanList);
                        loadComicDetails(beanList);
                    }
                }, new lj<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (cacheAdapter == null || cacheAdapter.b().isEmpty()) {
                            showStateView(4);
                        }
                    }
                });
    }

    /**
     * The early return for a missing context also skips the bookshelf refresh at the end.
     */
    private void applyCacheList(List<ComicCacheBean> beanList) {
        Context context = getContext();
        // A detached fragment leaves the list and the cache untouched.
        if (context == null) {
            return;
        }
        if (!CollectionUtil.isEmpty(beanList)) {
            showStateView(1);
            List<ComicBean> historyModels = ReadHistoryStore.getReadHistory(getContext());
            cacheAdapter.d(historyModels);

            // The adapter's b() list is emptied before a() receives the fresh query result.
            // hasCachedItems and the error handlers read b() to decide on the empty and error
            // states.
            cacheAdapter.b().clear();
            cacheAdapter.a(beanList);
        } else {
            // An empty or null list shows the empty state and wipes the
            // cache directory. setClearing brackets the wipe.
            showStateView(3);
            CacheService.setClearing(true);
            // 清除缓存
            qd.a(2).clear();
            loadCacheSize();
            CacheService.setClearing(false);
        }

        // Both the filled and the empty branch notify the bookshelf once the list is applied.
        BookshelfFragment.requestBuyStateRefresh();
    }

    @Override
    protected View createContentView(ViewGroup container) {
        // The adapter is created here, so methods that check cacheAdapter for null do nothing
        // until this has run. Item taps go to onCacheItemClicked.
        View view = LayoutInflater.from(getContext()).inflate(2131427530, null);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        cacheAdapter = new zd(getActivity(), false);
        cacheAdapter.a(new zd.j() {
            @Override
            public void a(ComicCacheBean beanList) {
                onCacheItemClicked(beanList);
            }
        });
        // The span size equals the item's view type in a grid of 2 columns, so a type of 2 fills a
        // whole row and a type of 1 takes one column.
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return cacheAdapter.getItemViewType(position);
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(cacheAdapter);

        // Pull-to-refresh and load-more are both turned off, and the pull listener is empty, so
        // the list changes only through loadCacheList and the progress events.
        swipeRefreshLayout.setDefaultView(true);
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setCanLoadMore(false);
        swipeRefreshLayout.setLoadMore(false);
        swipeRefreshLayout.setCanRefresh(false);
        swipeRefreshLayout.setOnPullRefreshListener(new SwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });
        // Both scroll callbacks only call super.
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

    private void observeCacheProgress() {
        // Each event first goes to onChapterProgress. For status 50 only, it is also logged and
        // the sizes are recomputed; other statuses change nothing here.
        CacheService.getProgressSubject()
                .a(this.<ChapterCacheInfo>bindToLifecycle())
                .a(ij.a())
                .b(new lj<ChapterCacheInfo>() {
                    @Override
                    public void call(ChapterCacheInfo chapterCacheInfo) {
                        onChapterProgress(chapterCacheInfo);
                        if (chapterCacheInfo.getStatus() == 50) {
                            LogUtils.debug("DataOpt", "缓存的进度更新：" + chapterCacheInfo.getShowNumber());
                            loadCacheSize();
                        }
                    }
                });
    }

    private void onChapterProgress(final ChapterCacheInfo chapterCacheInfo) {
        // Only status 50 triggers a fresh read of the comic's record.
        if (chapterCacheInfo.getStatus() != 50) {
            return;
        }
        Observable.fromCallable(new Callable<ComicCacheBean>() {
            @Override
            public ComicCacheBean call() throws Exception {
                // The comic is looked up by the event's id. When a record is found and the adapter
                // exists, it is handed to a(bean). Errors from the lookup are ignored.
                return ComicCacheStore.queryByComicId(chapterCacheInfo.getComicId());
            }
        })
                .b(vl.d())
                .a(ij.a())
                .b(new lj<ComicCacheBean>() {
                    @Override
                    public void call(ComicCacheBean bean) {
                        if (bean != null && cacheAdapter != null) {
                            cacheAdapter.a(bean);
                        }
                    }
                }, new lj<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    private void loadComicDetails(List<ComicCacheBean> beanList) {
        // Each cached comic leads to one ApiClient detail request, and each ComicDetail received
        // goes to updateComicStatus. An empty list makes no requests.
        Observable.from(beanList)
                .c(new zj<ComicCacheBean, Observable<ComicDetail>>() {
                    @Override
                    public Observable<ComicDetail> call(ComicCacheBean bean) {
                        return ApiClient.getInstance(getContext()).getComicDetail(bean.getComicId());
                    }
                })
                .b(vl.d())
                .a(ij.a())
                .b(new lj<ComicDetail>() {
                    @Override
                    public void call(ComicDetail comicDetail) {
                        updateComicStatus(comicDetail);
                    }
                }, new lj<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed request shows error state 4 only when nothing is listed;
                        // otherwise the list keeps its old statuses.
                        if (cacheAdapter == null || cacheAdapter.b().isEmpty()) {
                            showStateView(4);
                        }
                    }
                });
    }

    private void updateComicStatus(ComicDetail comicDetail) {
        // The adapter's item is found by comic id, the server status is copied onto it, and it is
        // passed back through a(bean). Ids the adapter does not hold are skipped. The adapter must
        // already exist.
        ComicCacheBean bean = cacheAdapter.a(comicDetail.getComicId());

        if (bean != null) {
            bean.setStatus(comicDetail.getStatus());
            cacheAdapter.a(bean);
        }
    }
}
