package com.solmetec.mkzhd.business.main.search;

import com.umeng.umzid.pro.zj;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.SearchResult;

import rx.d;

/**
 * Turns the recommendation response into the original SearchResult through SearchListCallable.
 */
class SearchListMapper implements zj<ComicBeanNoCountResult, d<SearchResult>> {
    final SearchResultFetcher fetcher;
    final SearchResult searchResult;

    SearchListMapper(SearchResultFetcher fetcher, SearchResult searchResult) {
        this.fetcher = fetcher;
        this.searchResult = searchResult;
    }

    @Override
    public d<SearchResult> call(final ComicBeanNoCountResult comicBeanNoCountResult) {
        return d.a(new SearchListCallable(this, comicBeanNoCountResult));
    }
}
