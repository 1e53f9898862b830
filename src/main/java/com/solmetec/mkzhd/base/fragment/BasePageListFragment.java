/*
 * Base paged list screen that loads pages of T into a PullToRefreshListView and appends them as
 * the user scrolls. U is the raw response and D the parsed page, a CountedDataList that carries
 * both the items and the total count. loadData cancels any earlier request and calls requestPage
 * with currentPage and pageSize; a response goes through parseResponse into onDataLoaded, which
 * replaces or extends dataList, decides whether this was the last page, advances currentPage and
 * sets both the footer state and the page state view. Reaching the bottom of the list loads the
 * next page, a pull from the top reloads page 1, and the first load waits until the page is both
 * created and visible.
 */
package com.solmetec.mkzhd.base.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.ArrayListAdapter;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.CountedDataList;
import com.solmetec.library.base.fragment.BaseDetailFragment;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.DialogUtils;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.library.views.pulltorefresh.PullToRefreshListView;
import com.solmetec.mkzhd.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.Subscriber;

public abstract class BasePageListFragment<T, D extends CountedDataList<T>, U> extends BaseDetailFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    protected PullToRefreshListView listContainer;
    private ListView listView;
    /**
     * Created lazily by onDataLoaded from createAdapter the first time a page has items;
     * clearAdapter sets it back to null so the next page builds a fresh one.
     */
    private ArrayListAdapter<T> adapter;
    /**
     * 1-based page to request next; it only moves forward when a page turns out not to be the
     * last.
     */
    protected int currentPage;
    protected int pageSize;
    protected boolean noMoreData;
    private boolean visibleLoaded;
    private AbsListView.OnScrollListener externalScrollListener;
    /**
     * The one request in flight; loadData unsubscribes it before starting another, so a late
     * response from an older request is never delivered.
     */
    private Subscription subscription;
    private View footerView;
    /**
     * Set only by a pull-down refresh; onDataLoaded and onLoadError use it to end the pull
     * animation, and it also decides whether an error shows a toast.
     */
    private boolean refreshRequested;
    protected List<T> dataList;
    /**
     * Blocks further bottom-of-list loads until the current request reports a result or an error.
     */
    private boolean loadingMore;// 是否正在加载更多

    public void startLoadingAnimation() {
        // The animation is started only when the progress view's background is an
        // AnimationDrawable; other backgrounds are left as they are.
        if (footerView.findViewById(R.id.pagelist_layout_bottomprogressbar).getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) footerView.findViewById(R.id.pagelist_layout_bottomprogressbar).getBackground()).start();
        }
    }

    public void stopLoadingAnimation() {
        if (footerView.findViewById(R.id.pagelist_layout_bottomprogressbar).getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) footerView.findViewById(R.id.pagelist_layout_bottomprogressbar).getBackground();
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }
    }

    /**
     * 处理空数据界面
     */
    protected void handleEmpty() {
        if (isListEmpty()) {
            // 空界面
            showStateView(3);
        }
    }

    protected void loadData(boolean forceRefresh) {
        // Dropping the previous subscription means a pull refresh issued during a page load wins,
        // and the older page never lands in dataList.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        if (forceRefresh) {
            currentPage = 1;// 主动刷新，重置页号
        }
        // Captured by the subscriber: a response for page 1 replaces dataList instead of appending
        // to it, and an error on page 1 switches to the full error view.
        boolean reset = currentPage == 1;

        isFooterShown();

        subscription = requestPage(forceRefresh, currentPage, pageSize)
                .compose(bindToLifecycle()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<U>() {
                    @Override
                    public void onCompleted() {
// Do nothing
                    }

                    @Override
                    public void onError(Throwable error) {
                        loadingMore = false;
                        // Passes the current refreshRequested value, not its value when the
                        // request started, together with whether this was page 1.
                        onLoadError(error, refreshRequested, reset);
                    }

                    @Override
                    public void onNext(U response) {
                        loadingMore = false;
                        onResponse(response, reset);
                    }
                });
    }

    protected abstract Observable<U> requestPage(boolean forceRefresh, int page, int pageSize);

    public void resetAndLoad(boolean forceRefresh) {
        // Calls loadData directly, so unlike refreshList and reloadFirstPage it does not switch
        // the state view before loading.
        clearData();
        currentPage = 1;
        loadData(forceRefresh);
    }

    protected void setViewState(int state) {
        // Footer states: 1 shows the animated progress, 2 the finished message, 3 the failed
        // message, and 4 hides all three; any other value changes nothing.
        switch (state) {
            case 1:
                footerView.findViewById(R.id.pagelist_layout_bottomprogressbar).setVisibility(View.VISIBLE);
                startLoadingAnimation();
                footerView.findViewById(R.id.pagelist_layout_bottomfinshedmsg).setVisibility(View.GONE);
                footerView.findViewById(R.id.pagelist_layout_bottomfaildmsg).setVisibility(View.GONE);
                break;
            case 2:
                footerView.findViewById(R.id.pagelist_layout_bottomprogressbar).setVisibility(View.GONE);
                stopLoadingAnimation();
                footerView.findViewById(R.id.pagelist_layout_bottomfinshedmsg).setVisibility(View.VISIBLE);
                footerView.findViewById(R.id.pagelist_layout_bottomfaildmsg).setVisibility(View.GONE);
                break;
            case 3:
                footerView.findViewById(R.id.pagelist_layout_bottomprogressbar).setVisibility(View.GONE);
                stopLoadingAnimation();
                footerView.findViewById(R.id.pagelist_layout_bottomfinshedmsg).setVisibility(View.GONE);
                footerView.findViewById(R.id.pagelist_layout_bottomfaildmsg).setVisibility(View.VISIBLE);
                break;
            case 4:
                footerView.findViewById(R.id.pagelist_layout_bottomprogressbar).setVisibility(View.GONE);
                stopLoadingAnimation();
                footerView.findViewById(R.id.pagelist_layout_bottomfinshedmsg).setVisibility(View.GONE);
                footerView.findViewById(R.id.pagelist_layout_bottomfaildmsg).setVisibility(View.GONE);
                break;
        }
    }

    protected ListView getListView() {
        return listContainer.getRefreshableView();
    }

    @Override
    protected void onRetry() {
        loadData(true);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshRequested = true;
        // fetchPage(true) resets currentPage to 1 inside loadData, so the response replaces the
        // list.
        fetchPage(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
    }

    protected boolean isLastPage(int loadedCount, List<T> list, D data) {
        // With pageSize 20 and a total of 45, pages 1 and 2 return 20 items each and are not last,
        // while page 3 returns 5 and 5 < 20 ends the list. An empty page gives 0 < pageSize, which
        // returns true before list is read.
        return loadedCount < pageSize || list.size() == data.getCount();
    }

    protected abstract D parseResponse(U response);

    protected List<T> extractList(D data, int pageNumber) {
        return data.getDataList(pageNumber);
    }

    protected abstract ArrayListAdapter<T> createAdapter();

    protected void setAdapter(ArrayListAdapter<T> adapter) {
        this.adapter = adapter;
        // Needs listView, which onViewCreated assigns.
        this.listView.setAdapter(adapter);
    }

    protected abstract int getPageSize();

    protected void onResponse(U response, boolean reset) {
        D data = parseResponse(response);
        onDataLoaded(data, reset);
    }

    protected View createFooterView() {
        View footerView = layoutInflater.inflate(2131427619, null);
        footerView.findViewById(R.id.pagelist_layout_bottomfaildmsg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the failed message shows the progress again and reloads currentPage,
                // which an error never advances, so the same page is requested again.
                setViewState(1);
                loadData(false);
            }
        });
        return footerView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getUserVisibleHint()) {
            // Marked before fetching so a later setUserVisibleHint(true) does not trigger a second
            // first load.
            visibleLoaded = true;
            fetchPage(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentPage = 1;
        // Read once here; a later change in getPageSize has no effect on requests or on
        // isLastPage.
        pageSize = getPageSize();
        visibleLoaded = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only pull-down is enabled; later pages are loaded by the scroll listener, not by pulling
        // up.
        listContainer.setOnRefreshListener(this);// 默认是下拉刷新模式
        listContainer.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView = listContainer.getRefreshableView();
        Drawable drawable = this.getResources().getDrawable(2131099856);
        listView.setDivider(drawable);
        footerView = createFooterView();
        // The footer is added before any adapter is set, and setViewState(1) shows the progress
        // until the first page arrives.
        listView.addFooterView(footerView);
        setViewState(1);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 如果当前外部设置了滚动监听器，也响应其接口
                if (externalScrollListener != null) {
                    externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }

                // 判断是否滚动到底部
                if (view.getAdapter() != null
                        && firstVisibleItem + visibleItemCount == totalItemCount
                        && hasMore() && !loadingMore) {
                    // Counts include header and footer rows; with first = 10, visible = 8 and
                    // total = 18 the last row is visible and the next page is requested.
                    // loadingMore is set first so further scroll events do not send duplicate
                    // requests.
                    loadingMore = true;
                    fetchPage(false);
                }

                BasePageListFragment.this.onScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (externalScrollListener != null) {
                    externalScrollListener.onScrollStateChanged(view, scrollState);
                }
                BasePageListFragment.this.onScrollStateChange(view, scrollState);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 忽略非数据项的点击事件
                int itemPosition = position - listView.getHeaderViewsCount();
                // Header rows are subtracted first; with one header, position 3 becomes item 2.
                // Footer rows fall at or beyond dataList.size() and are ignored.
                if (itemPosition >= 0 && dataList != null && itemPosition < dataList.size()) {
                    BasePageListFragment.this.onItemClicked(parent, view, itemPosition);
                }
            }
        });
    }

    protected void onItemClicked(AdapterView<?> parent, View view, int position) {
    }

    protected void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    protected void onScrollStateChange(AbsListView view, int scrollState) {
    }

    protected View getFooterView() {
        return footerView;
    }

    /**
     * 是否还有下一页数据
     */
    protected boolean hasMore() {
        return !noMoreData;
    }

    /**
     * 判断当前列表是否空
     */
    protected boolean isListEmpty() {
        return ListUtils.isEmpty(dataList);
    }

    public ArrayListAdapter<T> getAdapter() {
        return adapter;
    }

    /**
     * 是否显示了底部翻页控件
     */
    public boolean isFooterShown() {
        return listContainer.getFooterLayout().isShown();
    }

    protected void onInvisible() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getUserVisibleHint()) {
            /**
             * 页面第一次显示，才执行数据加载
             * 页面显示/隐藏并不会导致visibleLoaded被重置
             */
            lazyLoad();
        } else {
            onInvisible();
        }
    }

    public void refreshList() {
        clearData();
        currentPage = 1;
        fetchPage(true);
    }

    protected void lazyLoad() {
        // Loads only once and only after the view exists; if the hint arrives before
        // onActivityCreated, that method does the first load instead.
        if (listContainer != null && !visibleLoaded) {
            visibleLoaded = true;
            fetchPage(false);
        }
    }

    public void reloadFirstPage() {
        clearData();
        currentPage = 1;
        fetchPage(false);
    }

    public void clearAdapter() {
        adapter = null;
    }

    public void clearData() {
        // Clearing dataList makes isListEmpty true, so the following fetchPage shows the
        // empty-list loading state.
        dataList = null;
    }

    @Override
    protected View createErrorView(ViewGroup parent) {
        View errorView = layoutInflater.inflate(2131427578, parent, false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to state view 2 before onRetry, which reloads page 1 through
                // loadData(true).
                showStateView(2);
                onRetry();
            }
        });

        return errorView;
    }

    protected void fetchPage(boolean forceRefresh) {
// 如果当前是空数据界面，显示加载动画
        if (isListEmpty()) {
            // The existing comment describes state view 2 as the loading animation for an empty
            // list; a list that already has items keeps state view 1.
            showStateView(2);
        }else {
            showStateView(1);
        }
        loadData(forceRefresh);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        listContainer = (PullToRefreshListView) layoutInflater.inflate(2131427518, parent, false);
        return listContainer;
    }

    protected void onDataLoaded(D data, boolean reset) {
        if (refreshRequested) {
            listContainer.onRefreshComplete();
            refreshRequested = false;
        }

        int loadedCount = 0;
        List<T> list = extractList(data, currentPage);
        if (!ListUtils.isEmpty(list)) {
            loadedCount = list.size();
            if (adapter == null) {
// 新建适配器
                adapter = createAdapter();
                // dataList holds the extracted list itself, so later pages are added into that
                // same list object.
                dataList = list;
                adapter.setItems(dataList);
                listView.setAdapter(adapter);
            } else {
// 重用已存在的适配器
                if (reset) {
                    // A first-page response drops the old items; later pages are appended.
                    dataList = list;
                }else {
                    dataList.addAll(list);
                }
                adapter.setItems(dataList);
                adapter.notifyDataSetChanged();
            }
        } else if (reset) {
            // An empty first page leaves an empty list rather than null, so the adapter clears its
            // rows. An empty later page leaves dataList unchanged.
            dataList = new ArrayList<T>();
            if (adapter != null) {
                adapter.setItems(dataList);
                adapter.notifyDataSetChanged();
            }
        }

        // dataList may be null or empty when the first page comes back empty. Subclasses overriding
        // isLastPage must accept that.
        if (isLastPage(loadedCount, dataList, data)) {
            noMoreData = true;
        } else {
            noMoreData = false;
            // Only a page that is not the last moves currentPage on; on the last page hasMore
            // becomes false and scroll loading stops.
            currentPage++;
        }

        if (hasMore()) {
            // The footer count check keeps the footer from being added twice.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }
            setViewState(1);
        } else {
            // The finished message appears only once at least a full page has loaded; with
            // pageSize 20, a 12-item list hides the footer content (state 4) while a 45-item list
            // shows state 2.
            if (null != dataList && dataList.size() >= pageSize) {
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView);
                }
                setViewState(2);
            } else {
                setViewState(4);
            }
        }

        if (!ListUtils.isEmpty(dataList)) {
            showStateView(1);
        } else {
            handleEmpty();
        }
    }

    public void setExternalScrollListener(AbsListView.OnScrollListener listener) {
        externalScrollListener = listener;
    }

    protected void onLoadError(Throwable error, boolean isRefresh, boolean isEmpty) {
        // isRefresh is the live refreshRequested value; isEmpty is the reset flag, true when page
        // 1 was requested.
        if (isRefresh) {
            refreshRequested = false;
            listContainer.onRefreshComplete();
            // 刷新失败时，弹出错误提示
            DialogUtils.showToast(getContext(), 2131689897, false);
        } else if (isEmpty) {
            // A first-page failure switches to the full error view and hides the footer; a
            // later-page failure shows the footer's tap-to-retry message instead.
            showStateView(4);
            setViewState(4);
        } else {
            setViewState(3);
        }
    }
}
