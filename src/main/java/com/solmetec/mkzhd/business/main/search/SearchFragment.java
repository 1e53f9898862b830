/*
 * Drives the comic search results list on top of BaseListFragment: setKeyword resets paging and
 * starts a load, createRequest builds the RxJava request for each page, and handleData shows or
 * removes a header and reports the keyword. When the server search finds nothing, the same page of
 * top popular comics fills the list instead. Each emission of the subscribed login subject reloads
 * the adapter's reading history. The soft keyboard is hidden while the user scrolls, and tapping a
 * row opens the comic's detail screen.
 */
package com.solmetec.mkzhd.business.main.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import rx.functions.Action1;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.ArrayListAdapter;
import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.BaseListFragment;
import com.umeng.umzid.cache.DebugLog;
import rx.functions.Func1;
import com.umeng.umzid.cache.HistoryFragment;
import com.umeng.umzid.cache.LifecycleEvent;
import com.umeng.umzid.cache.ListUtils;
import rx.Observable;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.SearchResult;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;

import java.util.List;
import java.util.concurrent.Callable;

public class SearchFragment extends BaseListFragment<ComicBean, SearchResult, SearchResult> {
    /**
     * Current query, read by createRequest for every page; an empty or null value makes it skip
     * the server entirely.
     */
    private String keyword;
    /**
     * Kept from createAdapter so onResume can ask it to reload reading history; it is null until
     * createAdapter has run.
     */
    private SearchListAdapter adapter;
    /**
     * Header shown above the results only when the first page carries a recommend list; inflated
     * once in onViewCreated and reused.
     */
    private View headerView;
    /**
     * True while the list scroll state is anything but idle, so onListScrolled can tell real
     * scrolling from scroll callbacks fired by layout changes.
     */
    private boolean userScrolling;

    @Override
    public void onResume() {
        super.onResume();
        // Skipped until createAdapter has run, because the callback dereferences adapter.
        if (adapter != null) {
            // The subscription ends at the DESTROY lifecycle event; every emission, whatever its
            // Boolean value, reloads the adapter's reading history so the read buttons are
            // redrawn.
            HistoryFragment.loginSubject.compose(bindUntilEvent(LifecycleEvent.DESTROY)).subscribe(
                    new Action1() {
                        public void onEvent(Boolean bind) {
                            adapter.refreshHistory();
                        }

                        @Override
                        public void call(Object o) {
                            onEvent((Boolean) o);
                        }
                    });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ListView listView = (ListView) refreshListView.getRefreshableView();
        listView.setDivider(getResources().getDrawable(R.drawable.mkz_bg_search_list_divider));
        // Pull-to-refresh is turned off, so a new search arrives through setKeyword.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Inflated without a parent; handleData attaches it to the ListView only when it is
        // needed.
        headerView = inflater.inflate(R.layout.mkz_layout_search_list_header, null);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        // Dropping the old data, going back to page 1 and emptying the adapter before
        // loadData(false) keeps the previous keyword's results from mixing with the new ones.
        dataList = null;
        pageIndex = 1;
        clearAdapter();
        loadData(false);
    }

    @Override
    protected int getPageSize() {
        // Twenty items per request; createRequest passes this value to both the search and the
        // popular-comics fallback.
        return 20;
    }

    @Override
    protected ArrayListAdapter<ComicBean> createAdapter() {
        adapter = new SearchListAdapter(getContext());
        return adapter;
    }

    @Override
    protected Observable<SearchResult> createRequest(boolean refresh, final int page,
            int pageSize) {
        // Empty query: emit a newly constructed SearchResult without contacting the server.
        if (TextUtils.isEmpty(keyword)) {
            return Observable.fromCallable(new Callable<SearchResult>() {
                public SearchResult call() throws Exception {
                    return new SearchResult();
                }
            });
        } else {
            // bindToLifecycle ties the request to the fragment's lifecycle; the network work runs
            // on the io scheduler, and results arrive on the main thread for handleData.
            return ApiManager.getInstance(getContext())
                    .searchByKeyword(keyword, page, pageSize)
                    .compose(bindToLifecycle())
                    .flatMap(new Func1<SearchResult, Observable<SearchResult>>() {
                        @Override
                        public Observable<SearchResult> call(final SearchResult result) {
                            // When the search list is empty, the same page and page size of top
                            // popular comics is fetched and its items replace the result's list.
                            // The original result object is kept, so fields such as the recommend
                            // list still reach isLastPage and handleData.
                            if (result.getList().isEmpty()) {
                                return ApiManager.getInstance(getContext())
                                        .getTopPopularComics(1, page, pageSize)
                                        .flatMap(new Func1<ComicBeanNoCountResult, Observable<SearchResult>>() {
                                            @Override
                                            public Observable<SearchResult> call(
                                                    final ComicBeanNoCountResult response) {
                                                return Observable.fromCallable(new Callable<SearchResult>() {
                                                    public SearchResult call() throws Exception {
                                                        result.setList(response.getDataList(page));
                                                        return result;
                                                    }
                                                });
                                            }
                                        });
                            } else {
                                // A non-empty search result passes through unchanged.
                                return Observable.fromCallable(new Callable<SearchResult>() {
                                    public SearchResult call() throws Exception {
                                        return result;
                                    }
                                });
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    @Override
    protected SearchResult parseResponse(SearchResult response) {
        // The request already yields a SearchResult, so no conversion is needed.
        return response;
    }

    @Override
    protected boolean isLastPage(int page, List<ComicBean> list, SearchResult response) {
        // A first page with a recommend list is reported as the last page. Any other case, such as
        // page 1 with an empty recommend list, is left to the base class.
        if (pageIndex == 1 && !ListUtils.isEmpty(response.getRecommendList())) {
            return true;
        }

        return super.isLastPage(page, list, response);
    }

    @Override
    protected void handleData(SearchResult response, boolean refresh) {
        super.handleData(response, refresh);
        // The header is removed before it is added again, because ListView would otherwise hold a
        // second copy after each first-page load. Any other page, or an empty recommend list,
        // leaves it removed.
        if (pageIndex == 1 && !ListUtils.isEmpty(response.getRecommendList())) {
            ((ListView) refreshListView.getRefreshableView()).removeHeaderView(headerView);
            ((ListView) refreshListView.getRefreshableView()).addHeaderView(headerView);
        } else {
            ((ListView) refreshListView.getRefreshableView()).removeHeaderView(headerView);
        }
        // Only non-empty keywords are reported; the success flag is true exactly when the
        // recommend list is empty.
        if (!TextUtils.isEmpty(keyword)) {
            reportSearchKeyword(keyword, ListUtils.isEmpty(response.getRecommendList()));
        }
    }

    private void reportSearchKeyword(String keyword, boolean success) {
        // The flag is sent to addSearchKeyword as the string "1" for true and "0" for false.
        String status = success ? "1" : "0";
        // Fire-and-forget with no observeOn: a result is only logged when DebugLog is enabled, and
        // the error handler does nothing.
        ApiManager.getInstance(getContext())
                .addSearchKeyword(keyword, status)// 记录搜索词
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1() {
                    public void onReported(BaseResult result) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.logDebug(String.format(
                                    "recordSearchKeywordResponse.code=%s", result.getCode()));
                            DebugLog.logDebug(String.format(
                                    "recordSearchKeywordResponse.msg=%s", result.getMessage()));
                        }
                    }

                    @Override
                    public void call(Object o) {
                        onReported((BaseResult) o);
                    }
                }, new Action1() {
                    public void onReportError(Throwable error) {
                    }

                    @Override
                    public void call(Object o) {
                        onReportError((Throwable)o);
                    }
                });
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position) {
        // The comic is looked up from the adapter at the position handed in, and its comic id
        // opens the detail screen.
        ComicBean comic = (ComicBean) getAdapter().getItem(position);
        startActivity(ComicDetailActivity.createIntent(comic.getComicId()));
    }

    @Override
    protected void onListScrollStateChanged(AbsListView view, int scrollState) {
        super.onListScrollStateChanged(view, scrollState);
        // Any non-idle state, a fling included, counts as user scrolling.
        userScrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }

    @Override
    protected void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

        super.onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // The keyboard is hidden only while the user drags or flings, not on scroll callbacks that
        // happen while the list is idle.
        if (userScrolling) {
            hideKeyboard();
        }
    }

    private void hideKeyboard() {
        // Any exception, such as getCurrentFocus returning null when no view has focus, is
        // swallowed, so hiding the keyboard never interrupts scrolling.
        try {
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken()
                    , InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) { }
    }
}
