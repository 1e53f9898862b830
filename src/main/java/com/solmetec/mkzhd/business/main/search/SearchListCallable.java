/*
 * Runs when its Observable.fromCallable is subscribed: it sets the mapper's SearchResult list to
 * the response's data list for the fetcher's page number, then emits that same SearchResult
 * object, changed in place.
 */
package com.solmetec.mkzhd.business.main.search;

import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.SearchResult;

import java.util.concurrent.Callable;

class SearchListCallable implements Callable<SearchResult> {
    final SearchListMapper mapper;
    final ComicBeanNoCountResult beanResult;

    SearchListCallable(SearchListMapper mapper, ComicBeanNoCountResult beanResult) {
        this.mapper = mapper;
        this.beanResult = beanResult;
    }

    @Override
    public SearchResult call() throws Exception {
        SearchResult searchResult = mapper.searchResult;
        searchResult.setList(beanResult.getDataList(mapper.fetcher.page));
        return searchResult;
    }
}
