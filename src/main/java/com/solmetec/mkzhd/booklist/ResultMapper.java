/*
 * Bridges the fallback comic-list response to the original SearchResult by deferring a ListFiller
 * in Observable.fromCallable, so filling happens on subscription and emits the filled result once.
 */
package com.solmetec.mkzhd.booklist;

import rx.functions.Func1;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.SearchResult;

class ResultMapper implements Func1<ComicBeanNoCountResult, rx.Observable<SearchResult>> {
    /**
     * ListFiller reads the page number through this reference.
     */
    final PageFetchMapper outer;
    final SearchResult searchResult;

    ResultMapper(PageFetchMapper outer, SearchResult searchResult) {
        this.outer = outer;
        this.searchResult = searchResult;
    }

    @Override
    public rx.Observable<SearchResult> call(final ComicBeanNoCountResult comicBeanNoCountResult) {
        return rx.Observable.fromCallable(new ListFiller(this, comicBeanNoCountResult));
    }
}
