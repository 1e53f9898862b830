/*
 * Maps a search result to an Observable: a non-empty list passes through unchanged, while an empty
 * one triggers a comic-list request for the same page and size whose data is written into that
 * result. It keeps the fragment only for its Context, plus the page and size that ResultMapper and
 * ListFiller read back through it.
 */
package com.solmetec.mkzhd.booklist;

import rx.functions.Func1;
import com.solmetec.mkzhd.bean.SearchResult;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import java.util.concurrent.Callable;

/** 搜索结果为空时，另行请求漫画列表填充结果 */
class PageFetchMapper implements Func1<SearchResult, rx.Observable<SearchResult>> {
    final AddBookComicFromSearchFragment fragment;
    final int page;
    final int pageSize;

    PageFetchMapper(AddBookComicFromSearchFragment frag, int p, int pageSize) {
        this.fragment = frag;
        this.page = p;
        this.pageSize = pageSize;
    }

    @Override
    public rx.Observable<SearchResult> call(final SearchResult result) {
        // ResultMapper gets this mapper and the original result, so ListFiller can fill that
        // result for the same page.
        if (result.getList().isEmpty()) {
            return ApiClient.getService(fragment.getContext())
                    .getComicList(1, page, pageSize)
                    .flatMap(new ResultMapper(this, result));
        } else {
            return rx.Observable.fromCallable(new Callable<SearchResult>() {
                @Override
                public SearchResult call() throws Exception {
                    return result;
                }
            });
        }
    }
}
