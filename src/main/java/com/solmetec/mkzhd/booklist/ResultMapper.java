package com.solmetec.mkzhd.booklist;

import com.umeng.umzid.pro.zj;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.SearchResult;

/**
 * Turns the fallback list response into the original SearchResult via ListFiller.
 */
class ResultMapper implements zj<ComicBeanNoCountResult, rx.d<SearchResult>> {
    final PageFetchMapper outer;
    final SearchResult searchResult;

    ResultMapper(PageFetchMapper outer, SearchResult searchResult) {
        this.outer = outer;
        this.searchResult = searchResult;
    }

    @Override
    public rx.d<SearchResult> call(final ComicBeanNoCountResult comicBeanNoCountResult) {
        return rx.d.a(new ListFiller(this, comicBeanNoCountResult));
    }
}
