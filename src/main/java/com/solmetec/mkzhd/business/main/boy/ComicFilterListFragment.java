/*
 * Shows a paged list of comics filtered by the audience type passed in the fragment arguments. The
 * base page-list class asks requestPage for each page, using getPageSize as the size. That method
 * builds a fixed set of filters and fetches results off the main thread. Responses are used
 * unchanged, and tapping a row opens that comic's detail screen.
 */
package com.solmetec.mkzhd.business.main.boy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.ArrayListAdapter;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.base.fragment.BasePageListFragment;
import com.solmetec.mkzhd.bean.ComicBeanListResult;
import com.solmetec.mkzhd.business.detail.comicdetail.ComicDetailBaseActivity;
import com.solmetec.mkzhd.business.main.list.ComicListAdapter;
import com.solmetec.mkzhd.common.retrofit.ApiClient;
import com.solmetec.mkzhd.common.retrofit.ApiConstants;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * Description:漫画筛选列表
 */

public class ComicFilterListFragment extends BasePageListFragment<ComicBean, ComicBeanListResult, ComicBeanListResult> {

    /**
     * Starts as "0". In onCreate it is replaced by the "arg_audience_type" argument whenever any
     * arguments are present.
     */
    private String audienceType = "0";

    @Override
    protected ArrayListAdapter<ComicBean> createAdapter() {
        return new ComicListAdapter(getContext());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            audienceType = getArguments().getString("arg_audience_type");
        }
    }

    @Override
    protected Observable<ComicBeanListResult> requestPage(boolean isRefresh, int page, int pageSize) {
        // A refresh sends ApiConstants.CACHE_CONTROL as the cache value, and loading any later
        // page sends "no-control".
        String cacheType = isRefresh ? ApiConstants.CACHE_CONTROL : "no-control";
        // Every filter is a constant except "audience", so "order" is "1" and the rest are "0".
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("is_fee", "0");
        queryMap.put("is_vip", "0");
        queryMap.put("theme_id", "0");
        queryMap.put("order", "1");
        queryMap.put("finish", "0");
        queryMap.put("audience", audienceType);
        queryMap.put("copyright", "0");
        queryMap.put("is_free", "0");
        // bindToLifecycle ties the request to the fragment's lifecycle. The call runs on the io
        // scheduler and delivers on the main thread, where the adapter can be updated.
        return ApiClient.getInstance(getContext())
                .getComicList(page, pageSize, cacheType, queryMap)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position) {
        // The clicked position indexes straight into the adapter's items.
        String comicId = ((ComicBean) getAdapter().getItem(position)).getComicId();
        Intent intent = ComicDetailBaseActivity.newIntent(comicId);
        startActivity(intent);
    }

    @Override
    protected ComicBeanListResult parseResponse(ComicBeanListResult result) {
        return result;
    }

    @Override
    protected int getPageSize() {
        // Each request asks for 15 comics.
        return 15;
    }
}
