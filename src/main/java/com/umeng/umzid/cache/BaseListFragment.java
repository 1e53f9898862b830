/*
 * Drives a paged, pull-to-refresh list: subclasses supply the request, the parser, the page size
 * and the adapter, and this base class loads pages, merges them into one list and shows the
 * matching footer and screen state. A load goes through loadData, which picks a screen state, then
 * requestData, which cancels any earlier request and runs createRequest on an IO thread, then
 * handleData and showData on the main thread, or handleError on failure. pageIndex, noMoreData and
 * isLoadingMore are shared by the scroll listener and these callbacks: reaching the last row
 * starts the next page only while more data is expected and no page load is pending. listView and
 * footerView are set in onViewCreated, so footer and list calls need it to have run first.
 */
package com.umeng.umzid.cache;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solmetec.library.base.bean.CountedDataList;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.library.views.pulltorefresh.PullToRefreshListView;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.common.utils.DialogUtils;

import java.util.List;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * <p> 列表的基类Fragment </p>
 */
public abstract class BaseListFragment<T, D extends CountedDataList<T>, U> extends LoadingStateFragment
        implements PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * 刷新view
     */
    protected PullToRefreshListView refreshListView;
    /**
     * 数据列表
     */
    protected List<T> dataList;


    /**
     * 页码
     */
    protected int pageIndex;
    /**
     * 页大小
     */
    protected int pageSize;
    /**
     * Set by showData when the last page has arrived; canLoadMore returns its negation, so while
     * it is true the scroll listener starts no more page loads and the footer shows either the
     * no-more text or nothing.
     */
    protected boolean noMoreData;

    private ArrayListAdapter<T> adapter;
    /**
     * True from onRefresh until showData or handleError ends the pull-to-refresh; while set,
     * showData stops the refresh indicator and an error only shows a toast instead of changing the
     * screen state.
     */
    private boolean isRefreshing;
    private ListView listView;
    private AbsListView.OnScrollListener scrollListener;
    /**
     * Guards the scroll-triggered load so reaching the bottom repeatedly fires only one request;
     * cleared in both onNext and onError of requestData.
     */
    private boolean isLoadingMore;
    private View footerView;
    /**
     * The request currently in flight; requestData unsubscribes it before starting another, so a
     * late reply from an older page or refresh is not applied.
     */
    private Subscription loadSubscription;

    /**
     * Keeps onFirstVisible from loading more than once; the load in onActivityCreated does not set
     * it.
     */
    private boolean isDataLoaded;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages are counted from 1; requestData treats pageIndex 1 as the first page, whose reply
        // replaces the list instead of being appended.
        pageIndex = 1;
        pageSize = getPageSize();
        isDataLoaded = false;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        refreshListView = (PullToRefreshListView) inflater.inflate(R.layout.mkz_fragment_pull_to_refresh_list, container, false);
        return refreshListView;
    }

    @Override
    protected View createErrorView(ViewGroup container) {
        View view = inflater.inflate(R.layout.mkz_layout_error_default, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to state 2, the one loadData picks for an empty list, then retries from
                // page 1 because onRetry requests with refresh set.
                showState(2);
                onRetry();
            }
        });
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads at once only when the fragment is already visible; otherwise setUserVisibleHint
        // triggers the load through onFirstVisible.
        if (getUserVisibleHint()) {
            loadData(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            userVisible = true;
            onFirstVisible();
        } else {
            userVisible = false;
            onHidden();
        }
    }

    /**
     * A visible hint can arrive before createContentView has set refreshListView, so the load
     * waits for the view and then happens only once.
     */
    protected void onFirstVisible() {
        if (refreshListView != null && !isDataLoaded) {
            isDataLoaded = true;
            loadData(false);
        }
    }

    protected void onHidden() {

    }

    @Override
    protected void onRetry() {
        requestData(true);
    }

    protected View createFooterView() {
        final View v = inflater.inflate(R.layout.mkz_layout_list_foot_loading, null);
        v.findViewById(R.id.loading_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the same page: pageIndex is advanced only after a successful reply, so a
                // failed page is requested again and, past page 1, its reply is appended.
                setFooterState(1);
                requestData(false);
            }
        });
        return v;
    }

    /**
     * Only a background that is an AnimationDrawable is animated; any other drawable is left as it
     * is.
     */
    public void startFooterAnimation() {
        if (footerView.findViewById(R.id.loading).getBackground() instanceof AnimationDrawable)
            ((AnimationDrawable) footerView.findViewById(R.id.loading).getBackground()).start();
    }

    public void stopFooterAnimation() {
        if (footerView.findViewById(R.id.loading).getBackground() instanceof AnimationDrawable) {
            Drawable animationDrawable = footerView.findViewById(R.id.loading).getBackground();
            if (((AnimationDrawable) animationDrawable).isRunning()) {
                ((AnimationDrawable) animationDrawable).stop();
            }
        }
    }

    /**
     * Each state shows at most one of the three footer children, and the spinner animation runs
     * only in state 1; footerView comes from onViewCreated, so this must not be called before it.
     */
    protected void setFooterState(int state) {
        switch (state) {
            case 1: // loading
                footerView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
                startFooterAnimation();
                footerView.findViewById(R.id.no_more).setVisibility(View.GONE);
                footerView.findViewById(R.id.loading_error).setVisibility(View.GONE);
                break;
            case 2: // no more data
                footerView.findViewById(R.id.loading).setVisibility(View.GONE);
                stopFooterAnimation();
                footerView.findViewById(R.id.no_more).setVisibility(View.VISIBLE);
                footerView.findViewById(R.id.loading_error).setVisibility(View.GONE);
                break;
            case 3: // load error
                footerView.findViewById(R.id.loading).setVisibility(View.GONE);
                stopFooterAnimation();
                footerView.findViewById(R.id.no_more).setVisibility(View.GONE);
                footerView.findViewById(R.id.loading_error).setVisibility(View.VISIBLE);
                break;
            case 4: // nothing shown
                footerView.findViewById(R.id.loading).setVisibility(View.GONE);
                stopFooterAnimation();
                footerView.findViewById(R.id.no_more).setVisibility(View.GONE);
                footerView.findViewById(R.id.loading_error).setVisibility(View.GONE);
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshListView.setOnRefreshListener(this);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView = refreshListView.getRefreshableView();
        listView.setDivider(getResources().getDrawable(R.color.mkz_transparent));
        footerView = createFooterView();
        listView.addFooterView(footerView);
        setFooterState(1);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
                onListScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // totalItemCount counts the footer row too, so the sum reaches it once the footer
                // is on screen; e.g. 20 items plus the footer give 21, and first 14 with 7 visible
                // reaches 21 and requests the next page.
                if (view.getAdapter() != null && firstVisibleItem + visibleItemCount == totalItemCount
                        && canLoadMore() && !isLoadingMore) {
                    isLoadingMore = true;
                    loadData(false);
                }
                onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Header rows are subtracted so the position indexes the adapter, and footer clicks
                // are ignored.
                int pos = position - listView.getHeaderViewsCount();
                if (pos >= 0 && adapter != null && pos < adapter.getCount()) {

                    onItemClicked(parent, v, pos);
                }
            }
        });
    }

    protected void onItemClicked(AdapterView<?> parent, View v, int position) {

    }

    protected void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    protected void onListScrollStateChanged(AbsListView view, int scrollState) {

    }

    public ArrayListAdapter<T> getAdapter() {
        return adapter;
    }

    public boolean isFooterShown() {
        return refreshListView.getFooterLayout().isShown();
    }

    /**
     * With pageSize 20, a page of 12 items ends paging, as does a full page that brings the merged
     * list to the result's total of 40. An empty page gives count 0, which is below any positive
     * pageSize, so the size check after it is not reached.
     */
    protected boolean isLastPage(int count, List<T> dataList, D result) {
        return count < pageSize || dataList.size() == result.getCount();
    }

    protected boolean canLoadMore() {
        return !noMoreData;
    }

    protected List<T> extractList(D result, int pageIndex) {
        return result.getDataList(pageIndex);
    }

    protected abstract Observable<U> createRequest(boolean isRefresh, int pageIndex, int pageSize);

    protected abstract D parseResponse(U response);

    protected abstract int getPageSize();

    protected abstract ArrayListAdapter<T> createAdapter();


    protected boolean isListEmpty() {
        return ListUtils.isEmpty(dataList);
    }

    protected void showEmptyState() {
        if (isListEmpty()) {
            showState(3);
        }
    }

    /**
     * Starts over at page 1 with refresh set, so createRequest gets isRefresh true; with dataList
     * cleared, loadData picks state 2.
     */
    public void reload() {
        clearData();
        pageIndex = 1;
        loadData(true);
    }

    /**
     * Picks the screen state before requesting: state 2 while nothing is listed, state 1 when rows
     * already show, so paging and refreshes keep the current rows visible.
     */
    protected void loadData(final boolean refresh) {
        if (isListEmpty()) {
            showState(2);
        } else {
            showState(1);
        }
        requestData(refresh);
    }

    protected void requestData(final boolean refresh) {

        if (loadSubscription != null && !loadSubscription.isUnsubscribed())
            loadSubscription.unsubscribe();
        if (refresh)
            pageIndex = 1;
        // Captured before the request so the reply is judged against the page it asked for; true
        // makes showData replace dataList instead of appending to it.
        final boolean firstPage = pageIndex == 1;
        isFooterShown();
        loadSubscription = createRequest(refresh, pageIndex, pageSize)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<U>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        isLoadingMore = false;
                        // handleError picks the toast, the error screen or the error footer from
                        // the isRefreshing field and the captured firstPage.
                        handleError(e, isRefreshing, firstPage);
                    }

                    @Override
                    public void onNext(U u) {
                        isLoadingMore = false;
                        handleData(u, firstPage);
                    }
                });
    }

    protected void setAdapter(final ArrayListAdapter<T> adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    protected void handleData(final U response, boolean clearList) {
        showData(parseResponse(response), clearList);
    }

    protected View getFooterView() {
        return footerView;
    }

    /**
     * clearList is the firstPage value from requestData. Only a non-empty page touches dataList:
     * the first reply creates the adapter and uses the page's own list as dataList, later pages
     * are appended to it, and a first-page reply with an adapter present replaces it.
     */
    protected void showData(final D result, boolean clearList) {
        if (isRefreshing) {
            refreshListView.onRefreshComplete();
            isRefreshing = false;
        }
        // The page is extracted with pageIndex still at the page just requested; it is advanced
        // only below, after the last-page check.
        List<T> tempList = extractList(result, pageIndex);
        int lastCount = 0;
        if (!ListUtils.isEmpty(tempList)) {
            lastCount = tempList.size();
            if (adapter == null) {
                adapter = createAdapter();
                dataList = tempList;
                adapter.setItems(dataList);
                listView.setAdapter(adapter);
            } else {
                if (clearList) {
                    dataList = tempList;
                } else {
                    dataList.addAll(tempList);
                }
                adapter.setItems(dataList);
                adapter.notifyDataSetChanged();
            }
        }

        // Not the last page: pageIndex moves on so the next scroll or footer retry asks for the
        // following page.
        if (isLastPage(lastCount, dataList, result)) {
            noMoreData = true;
        } else {
            noMoreData = false;
            pageIndex = pageIndex + 1;
        }

        // When more may come the footer shows loading. Once paging has ended, the no-more text
        // appears only if at least a full page is listed, e.g. 35 rows with pageSize 20, and
        // nothing shows for a short list such as 8 rows. The footer is added again if the list has
        // none.
        if (canLoadMore()) {
            if (listView.getFooterViewsCount() == 0)
                listView.addFooterView(footerView);
            setFooterState(1);
        } else if (dataList != null && dataList.size() >= pageSize) {
            if (listView.getFooterViewsCount() == 0)
                listView.addFooterView(footerView);
            setFooterState(2);
        } else {
            setFooterState(4);
        }
        // An empty list leaves showEmptyState to pick state 3; otherwise the list state is shown.
        if (!ListUtils.isEmpty(dataList)) {
            showState(1);
        } else {
            showEmptyState();
        }
    }

    /**
     * A pull-to-refresh ends with a toast and keeps the current rows, a first-page failure shows
     * error state 4 with the footer hidden, and a later page failure shows the footer's
     * tap-to-retry view.
     */
    protected void handleError(Throwable e, boolean isRefreshing, boolean firstPage) {


        if (isRefreshing) {
            this.isRefreshing = false;
            refreshListView.onRefreshComplete();
            DialogUtils.showToast(getContext(), R.string.mkz_load_data_error_toast, false);
        } else if (firstPage) {
            showState(4);
            setFooterState(4);
        } else {
            setFooterState(3);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Set before loading so that showData or handleError ends the pull indicator.
        isRefreshing = true;
        loadData(true);
    }

    @Override
    public void onLoadMore(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * Same as reload but with refresh false, so createRequest gets isRefresh false while the
     * reply, being page 1, still replaces the list.
     */
    public void refresh2() {
        clearData();
        pageIndex = 1;
        loadData(false);
    }

    /**
     * Restarts at page 1 but skips loadData, so the screen state is left as it is; isMore is
     * passed on as the refresh flag.
     */
    public void refreshAndLoad(boolean isMore) {
        clearData();
        pageIndex = 1;
        requestData(isMore);
    }

    /**
     * Only drops the list reference; isListEmpty then reports true, and the next first-page reply
     * supplies a new list.
     */
    public void clearData() {
        dataList = null;
    }

    public void clearAdapter() {
        adapter = null;
    }

    protected ListView getListView() {
        return refreshListView.getRefreshableView();
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.scrollListener = listener;
    }

}
