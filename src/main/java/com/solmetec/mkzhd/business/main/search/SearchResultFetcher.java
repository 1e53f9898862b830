/*
 * Used by flatMap after a keyword search. When the search returned no comics, it requests
 * recommended comics (first argument 1, same page and page size) and routes the response through
 * SearchListMapper, which puts them into the same SearchResult. Otherwise it re-emits the search
 * result unchanged. The fragment is held only to supply a Context for ApiClient.
 */
package com.solmetec.mkzhd.business.main.search;

import com.solmetec.mkzhd.bean.SearchResult;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.functions.Func1;

class SearchResultFetcher implements Func1<SearchResult, Observable<SearchResult>> {
    final SearchResultListFragment fragment;
    final int page;
    final int pageSize;

    SearchResultFetcher(SearchResultListFragment fragment, int page, int pageSize) {
        this.fragment = fragment;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public Observable<SearchResult> call(final SearchResult searchResult) {
        if (searchResult.getList().isEmpty()) {
            return ApiClient.getInstance(fragment.getContext()).getSearchRecommendComics(1, page, pageSize)
                    .flatMap(new SearchListMapper(this, searchResult));
        } else {
            return Observable.fromCallable(new Callable<SearchResult>() {
                @Override
                public SearchResult call() throws Exception {
                    return searchResult;
                }
            });
        }
    }
}
