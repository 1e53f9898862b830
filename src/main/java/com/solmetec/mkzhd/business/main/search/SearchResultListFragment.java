/*
 * Shows keyword search results as a paged comic list and falls back to recommended comics when a
 * search finds nothing. searchKeyword resets paging and starts the first fetch, and requestPage
 * chains the search call with SearchResultFetcher. onDataLoaded then toggles a recommendation
 * header and reports the keyword. When the first page carries a recommend list, isLastPage stops
 * paging after it. The adapter refreshes its history whenever HistoryFragment.loginSubject emits,
 * and scrolling hides the soft keyboard.
 */
package com.solmetec.mkzhd.business.main.search;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.trello.rxlifecycle.android.FragmentEvent;
import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.DebugLog;
import com.umeng.umzid.cache.HistoryFragment;
import com.umeng.umzid.cache.ListUtils;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.base.fragment.BasePageListFragment;
import com.solmetec.mkzhd.bean.SearchResult;
import com.solmetec.mkzhd.business.detail.comicdetail.ComicDetailBaseActivity;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Description:搜索结果
 */

public class SearchResultListFragment extends BasePageListFragment<ComicBean, SearchResult, SearchResult> {
    private String keyword;
    private boolean isScrolling;//列表是否处于滚动状态
    /**
     * Inflated in onViewCreated without a parent, then added to or removed from the list by
     * onDataLoaded.
     */
    private View headerView;
    /**
     * Same instance that createAdapter returns, kept so onResume can call refreshHistory on it.
     */
    private SearchListAdapter adapter7;

    private void hideKeyboard() {
        // Any exception is swallowed, including the NullPointerException raised when no view has
        // focus and getCurrentFocus returns null.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = getActivity().getCurrentFocus();
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
    }

    /**
     * Clears the list state before fetching, so results of a previous keyword are neither kept nor
     * paged onward. Page 1 is then fetched with reload false.
     */
    public void searchKeyword(String keyword) {
        this.keyword = keyword;
        dataList = null;
        currentPage = 1;
        clearAdapter();
        fetchPage(false);
    }

    @Override
    protected ArrayListAdapter<ComicBean> createAdapter() {
        adapter7 = new SearchListAdapter(getContext());
        return adapter7;
    }

    @Override
    public void onResume() {
        super.onResume();
        //监听历史记录change
        if (adapter7 != null) {
            // Each resume subscribes again, and every such subscription is released when the
            // fragment is destroyed.
            HistoryFragment.loginSubject.compose(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean refresh) {
                    adapter7.refreshHistory();
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listContainer.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.divider_ffffff_1px));
        // Pull-to-refresh is turned off, so new results arrive only through searchKeyword and
        // paging.
        listContainer.setMode(PullToRefreshBase.Mode.DISABLED);
        headerView = layoutInflater.inflate(R.layout.list_item_head_recommend, null);
    }

    @Override
    protected Observable<SearchResult> requestPage(boolean reload, int page, int pageSize) {
        // With no keyword, an empty SearchResult is emitted so the base class completes a load
        // without a network call.
        if (TextUtils.isEmpty(keyword)) {
            return Observable.fromCallable(new Callable<SearchResult>() {
                @Override
                public SearchResult call() throws Exception {
                    return new SearchResult();
                }
            });
        }
        // The search response feeds SearchResultFetcher, which may add a second request for
        // recommended comics. subscribeOn(io) keeps the work off the main thread, and observeOn
        // delivers the result back on it.
        return ApiClient.getInstance(getContext()).searchComics(keyword, page, pageSize)
                .compose(this.<SearchResult>bindToLifecycle())
                .flatMap(new SearchResultFetcher(this, page, pageSize))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void onDataLoaded(SearchResult result, boolean reload) {
        super.onDataLoaded(result, reload);
        // The header is removed before it is added, so a repeated first page never adds it twice.
        // On any later page, or when the recommend list is empty, it is only removed.
        if (currentPage == 1 && !ListUtils.isEmpty(result.getRecommendList())) {
            //检索第一页，将header添加到listView
            listContainer.getRefreshableView().removeHeaderView(headerView);
            listContainer.getRefreshableView().addHeaderView(headerView);
        } else {
            listContainer.getRefreshableView().removeHeaderView(headerView);
        }

        // Runs after every load with a non-empty keyword, later pages included.
        if (!TextUtils.isEmpty(keyword)) {
            recordSearchKeyword(keyword, ListUtils.isEmpty(result.getRecommendList()));
        }
    }

    private void recordSearchKeyword(String keyword, boolean isSearchEmpty) {
        // "1" marks a search whose recommend list is empty, and "0" marks one that has a recommend
        // list.
        String isNoResult = isSearchEmpty ? "1" : "0";
        ApiClient.getInstance(getContext()).uploadSearchKeyword(keyword, isNoResult)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult baseResult) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.logDebug(String.format("recordSearchKeywordResponse.code=%s", baseResult.getCode()));
                            DebugLog.logDebug(String.format("recordSearchKeywordResponse.msg=%s", baseResult.getMessage()));
                        }
                    }
                }, new Action1<Throwable>() {
                    // The empty error handler stops a failed upload from reaching RxJava's
                    // missing-onError handling.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    @Override
    protected boolean isLastPage(int currentPage, List<ComicBean> dataList, SearchResult requestPageResult) {
        if (currentPage == 1 && !ListUtils.isEmpty(requestPageResult.getRecommendList())) {
            return true;//检索第一页存在推荐列表，不再请求下一页
        } else {
            return super.isLastPage(currentPage, dataList, requestPageResult);
        }
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position) {
        startActivity(ComicDetailBaseActivity.newIntent(((ComicBean) getAdapter().getItem(position)).getComicId()));
    }

    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        super.onScrollStateChange(view, scrollState);
        // Both touch scrolling and flinging count as scrolling; only the idle state clears the
        // flag.
        isScrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }

    @Override
    protected void onScrolled(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScrolled(listView, firstVisibleItem, visibleItemCount, totalItemCount);
        //列表滚动，隐藏键盘
        if (isScrolling) {
            hideKeyboard();
        }
    }

    @Override
    protected SearchResult parseResponse(SearchResult searchResult) {
        // requestPage already emits a SearchResult, so it is passed through unchanged as the page
        // result.
        return searchResult;
    }

    @Override
    protected int getPageSize() {
        return 20;
    }
}
