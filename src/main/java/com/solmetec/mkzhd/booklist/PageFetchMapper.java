package com.solmetec.mkzhd.booklist;

import com.umeng.umzid.pro.zj;
import com.solmetec.mkzhd.bean.SearchResult;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import java.util.concurrent.Callable;

/** 搜索结果为空时，另行请求漫画列表填充结果 */
class PageFetchMapper implements zj<SearchResult, rx.d<SearchResult>> {
    final AddBookComicFromSearchFragment fragment;
    final int page;
    final int pageSize;

    PageFetchMapper(AddBookComicFromSearchFragment frag, int p, int pageSize) {
        this.fragment = frag;
        this.page = p;
        this.pageSize = pageSize;
    }

    @Override
    public rx.d<SearchResult> call(final SearchResult result) {
        // Fallback: requests page `page` of list type 1 and writes it into this same result; a
        // non-empty result is passed through unchanged.
        if (result.getList().isEmpty()) {
            return ApiClient.getService(fragment.getContext())
                    .getComicList(1, page, pageSize)
                    .c(new ResultMapper(this, result));
        } else {
            return rx.d.a(new Callable<SearchResult>() {
                @Override
                public SearchResult call() throws Exception {
                    return result;
                }
            });
        }
    }
}
