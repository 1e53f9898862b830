/*
 * Turns a recommendation response into an Observable of the original SearchResult. The list is
 * moved into it by a SearchListCallable, so the work happens only when the returned Observable is
 * subscribed.
 */
package com.solmetec.mkzhd.business.main.search;

import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.SearchResult;

import rx.Observable;
import rx.functions.Func1;

class SearchListMapper implements Func1<ComicBeanNoCountResult, Observable<SearchResult>> {
    final SearchResultFetcher fetcher;
    final SearchResult searchResult;

    SearchListMapper(SearchResultFetcher fetcher, SearchResult searchResult) {
        this.fetcher = fetcher;
        this.searchResult = searchResult;
    }

    @Override
    public Observable<SearchResult> call(final ComicBeanNoCountResult comicBeanNoCountResult) {
        return Observable.fromCallable(new SearchListCallable(this, comicBeanNoCountResult));
    }
}
