/*
 * Paged list of recommended comics for one recommendation type, chosen when the fragment is
 * created. newInstance stores the type in the arguments, and onCreate reads it back together with
 * the saved gender preference. The base list fragment then calls createRequest for each page,
 * turns each response into rows through parseResponse and shows them through RecommendComicLoader.
 * The type picks one of four API endpoints, and the page position decides which cache header is
 * sent; tapping an item opens the comic's detail screen.
 */
package com.solmetec.mkzhd.business.main.recommend;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.Prefs;
import com.umeng.umzid.cache.BaseListFragment;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.CacheControlUtil;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.HorizontalComicTwoListResult;
import com.solmetec.mkzhd.bean.RecommendComicBeans;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;

import java.util.List;

/**
 * 推荐系统漫画界面
 */

public class RecommendFragment extends BaseListFragment<List<ComicBean>, HorizontalComicTwoListResult, ComicBeanNoCountResult> implements  AdapterView.OnItemClickListener {

    /**
     * Type codes passed through newInstance; RecommendSystemActivity compares against the same
     * values to pick its title and icon.
     */
    public static final int TYPE_FINE_RECOMMEND = 1; // 精选
    public static final int TYPE_EXCLUSIVE = 2; // 独家
    public static final int TYPE_LATEST = 3; // 最新
    public static final int TYPE_VIP = 4;  // VIP作品推荐


    /**
     * Bundle key under which newInstance stores the type and onCreate reads it back.
     */
    private static final String ARG_RECOMMEND_TYPE = "args_recommend_type";
    /**
     * Cache header built once per fragment from CacheControlUtil.maxAge(0L); it is sent for pages
     * after the first, and for every page of the latest and VIP endpoints.
     */
    private final String requestTag = CacheControlUtil.maxAge(0L);

    /**
     * Stays 0 if the fragment has no arguments, and 0 matches no type code, so createRequest then
     * falls through to the featured endpoint.
     */
    private int recommendType;
    /**
     * Read from preferences once in onCreate, defaulting to 1, and sent with every request, so a
     * later change to the preference only reaches a new fragment.
     */
    private int sexChoice;

    /**
     * Keeping the type in the arguments bundle lets it survive when the system re-creates the
     * fragment, because onCreate reads it from there.
     */
    public static RecommendFragment newInstance(int arg){
        RecommendFragment fragment = new RecommendFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_RECOMMEND_TYPE, arg);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key yields TYPE_EXCLUSIVE, but a stored 0, which RecommendSystemActivity
            // passes when its intent has no type, is kept as 0.
            recommendType = getArguments().getInt(ARG_RECOMMEND_TYPE, TYPE_EXCLUSIVE);
            Log.d("mkz_log" , "recommendType : "+ recommendType);
        }
        sexChoice = Prefs.getPreferences(getContext()).getInt("mkz_choice_sex" , 1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // refreshListView is prepared by the base class, so this must follow super.onViewCreated;
        // the transparent selector removes the list's built-in highlight on tapped rows.
        ListView listView = (ListView) refreshListView.getRefreshableView();
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Chooses the cache header and endpoint, then returns the observable for the base class to
     * subscribe to. The header starts as no-control, becomes netCacheDefault for an automatic
     * empty-state request, and becomes requestTag whenever start exceeds 1, which overrides the
     * previous case: start 2 with autoEmptyRequest true still sends requestTag. Each endpoint is
     * asked for limit*2 items, so with the page size of 8 a request asks for 16.
     */
    @Override
    protected Observable<ComicBeanNoCountResult> createRequest(boolean autoEmptyRequest, int start, int limit) {
        // 首次刷新可使用缓存头, 之后加载更多页时使用 requestTag
        String cacheHeader = "no-control";
        if (autoEmptyRequest) {
            cacheHeader = CacheControlUtil.netCacheDefault;
        }
        if (start > 1) {
            cacheHeader = requestTag;
        }
        Observable<ComicBeanNoCountResult> observable ;
        // Only this branch adds neither lifecycle binding nor schedulers; it maps the
        // RecommendComicBeans response into a ComicBeanNoCountResult with the same list and count,
        // so every branch returns one type.
        if (recommendType == TYPE_EXCLUSIVE) {
            observable = ApiManager.getInstance(getContext()).getTopExclusiveComics(1,start, limit*2, cacheHeader, sexChoice)
                    .map(new Func1<RecommendComicBeans, ComicBeanNoCountResult>() {
                        @Override
                        public ComicBeanNoCountResult call(RecommendComicBeans recommendComicBeans) {
                            ComicBeanNoCountResult countResult = new ComicBeanNoCountResult();
                            countResult.setDataList(recommendComicBeans.getDataList());
                            countResult.setCount(recommendComicBeans.getCount());
                            return countResult;
                        }
                    });
        } else if(recommendType == TYPE_LATEST){
            // The latest and VIP endpoints get requestTag for every page and ignore the header
            // chosen above; results are tied to the fragment lifecycle, fetched on the computation
            // scheduler and delivered on the main thread.
            observable = ApiManager.getInstance(getContext()).getTopLatestComics(requestTag , 1 ,start,
                    limit*2, sexChoice).compose(this.<ComicBeanNoCountResult>bindToLifecycle()).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
        } else if(recommendType == TYPE_VIP){
            observable = ApiManager.getInstance(getContext()).getPopularVipComics(requestTag ,1, start,
                    limit*2, sexChoice).compose(this.<ComicBeanNoCountResult>bindToLifecycle()).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
        }else {
            // Any other type, including 0 and TYPE_FINE_RECOMMEND, uses the featured endpoint with
            // the header chosen above.
            observable = ApiManager.getInstance(getContext()).getFineRecommendedComics(start, limit*2, cacheHeader, sexChoice)
                    .compose(this.<ComicBeanNoCountResult>bindToLifecycle()).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
        }
        return observable;
    }

    /**
     * Base page size; createRequest doubles it for each API call.
     */
    @Override
    protected int getPageSize() {
        return 8;
    }

    @Override
    protected ArrayListAdapter<List<ComicBean>> createAdapter() {
        return new RecommendComicLoader(getContext());
    }

    /**
     * Wraps each raw page in HorizontalComicTwoListResult, whose items are List<ComicBean> rows,
     * matching the adapter's item type.
     */
    @Override
    protected HorizontalComicTwoListResult parseResponse(ComicBeanNoCountResult baseResult) {
        return new HorizontalComicTwoListResult(baseResult);
    }

    /**
     * Opens the detail screen for the comic the adapter returns at the tapped position, skips null
     * items, and logs the position, id and name.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ComicBean comic = (ComicBean) parent.getAdapter().getItem(position);
        if(comic != null){
            startActivity(ComicDetailActivity.newIntent(comic.getComicId()));
            Log.d("mkz_log" , String.format("recommend fragment click item : postion = %d ,comicId = %s, comicName = %s"
                    ,position, comic.getComicId(), comic.getComicName()));
        }
    }
}
