/*
 * Fills the SearchResult held by a ResultMapper with the comic list for the PageFetchMapper's page
 * and returns that same object, so the empty search result is reused rather than a new one built.
 * It runs when the Observable made in ResultMapper is subscribed.
 */
package com.solmetec.mkzhd.booklist;

import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.SearchResult;

import java.util.concurrent.Callable;

class ListFiller implements Callable<SearchResult> {
    final ResultMapper mapper;
    final ComicBeanNoCountResult source;

    ListFiller(ResultMapper outer, ComicBeanNoCountResult result) {
        this.mapper = outer;
        this.source = result;
    }

    @Override
    public SearchResult call() throws Exception {
        // The result is changed in place, its list replaced by what the source gives for the page
        // found through mapper.outer.
        SearchResult result = mapper.searchResult;
        result.setList(source.getDataList(mapper.outer.page));
        return result;
    }
}
