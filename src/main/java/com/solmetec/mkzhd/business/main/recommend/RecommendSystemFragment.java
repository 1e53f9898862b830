/*
 * Pages through recommended comics for one recommendation type chosen when the fragment is
 * created. requestPage picks an endpoint and a cache directive from that type, the reload flag and
 * the page number. parseResponse wraps each ComicBeanNoCountResult in a
 * HorizontalComicTwoListResult for the base class, and RecommendComicLoader shows items that are
 * each a List<ComicBean>. onCreate must run before the first request, because it reads the type
 * from the arguments and the user's sex preference, and every request sends both. Tapping an item
 * that resolves to a single ComicBean opens its detail screen.
 */
package com.solmetec.mkzhd.business.main.recommend;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.ArrayListAdapter;
import rx.schedulers.Schedulers;
import rx.functions.Func1;
import com.solmetec.library.base.bean.ComicBean;
import com.umeng.umzid.cache.Prefs;
import com.solmetec.mkzhd.base.fragment.BasePageListFragment;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.HorizontalComicTwoListResult;
import com.solmetec.mkzhd.bean.RecommendComicBeans;
import com.solmetec.mkzhd.business.detail.comicdetail.ComicDetailBaseActivity;
import com.solmetec.mkzhd.common.retrofit.ApiClient;
import com.solmetec.mkzhd.common.retrofit.ApiConstants;

import java.util.List;

/**
 * Description:推荐列表
 */

public class RecommendSystemFragment extends BasePageListFragment<List<ComicBean>, HorizontalComicTwoListResult
        , ComicBeanNoCountResult> implements AdapterView.OnItemClickListener {
    /**
     * Selects the branch in requestPage. It stays 0 when the fragment has no arguments, which
     * falls to the last branch, and it defaults to 2 when arguments exist without the key.
     */
    private int recommendType;
    /**
     * Cache directive computed once per fragment. It is used for every page after the first, and
     * for every request of types 3 and 4.
     */
    private final String laterPageCacheKey = ApiConstants.getCacheControl(0L);
    /**
     * Read from preferences in onCreate, defaulting to 1, and passed to every recommendation
     * request.
     */
    private int userSex;

    /**
     * The type goes into the arguments bundle so that onCreate can read it back, also after the
     * system recreates the fragment.
     */
    public static RecommendSystemFragment newInstance(int recommendType) {
        RecommendSystemFragment recommendSystemFragment = new RecommendSystemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("args_recommend_type", recommendType);
        recommendSystemFragment.setArguments(bundle);
        return recommendSystemFragment;
    }

    @Override
    protected ArrayListAdapter<List<ComicBean>> createAdapter() {
        return new RecommendComicLoader(getContext());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            recommendType = getArguments().getInt("args_recommend_type", 2);
            Log.d("mkz_log", "recommendType : " + recommendType);
        }


        userSex = Prefs.getPreferences(getContext()).getInt("mkz_choice_sex", 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter may return null or a row of comics for a position, so the click is ignored then.
        Object item = parent.getAdapter().getItem(position);
        if (!(item instanceof ComicBean)) {
            return;
        }
        ComicBean comicBean = (ComicBean) item;
        startActivity(ComicDetailBaseActivity.newIntent(comicBean.getComicId()));
        Log.d("mkz_log", String.format("recommend fragment click item : postion = %d ,comicId = %s, comicName = %s", position, comicBean.getComicId(), comicBean.getComicName()));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A selector of color 0, which is fully transparent, removes the list's pressed highlight.
        listContainer.getRefreshableView().setSelector(new ColorDrawable(0));
    }

    @Override
    protected rx.Observable<ComicBeanNoCountResult> requestPage(boolean reload, int page, int pageSize) {
        // Cache directive is REVALIDATE when reloading and "no-control" otherwise, and
        // laterPageCacheKey replaces either for any page past the first. For example, reload=true
        // with page=1 gives REVALIDATE, while reload=true with page=2 gives laterPageCacheKey.
        String reavalidate = ApiConstants.REVALIDATE;
        if (!reload) {
            reavalidate = "no-control";
        }
        if (page > 1) {
            reavalidate = laterPageCacheKey;
        }
        // Each branch asks for twice the page size, 16 comics for getPageSize 8, since each
        // adapter item is a List<ComicBean> rather than one comic.
        if (recommendType == 2) {
            // This branch converts RecommendComicBeans by copying its list and count into a
            // ComicBeanNoCountResult. Unlike the other branches, it adds no lifecycle binding or
            // schedulers here.
            return ApiClient.getInstance(getContext())
                    .getRecommendComicBeans(1, page, pageSize * 2, reavalidate, userSex)
                    .map(new Func1<RecommendComicBeans, ComicBeanNoCountResult>() {
                        @Override
                        public ComicBeanNoCountResult call(RecommendComicBeans recommendResult) {
                            ComicBeanNoCountResult comicBeanNoCountResult = new ComicBeanNoCountResult();
                            comicBeanNoCountResult.setDataList(recommendResult.getDataList());
                            comicBeanNoCountResult.setCount(recommendResult.getCount());
                            return comicBeanNoCountResult;
                        }
                    });
        } else if (recommendType == 3) {
            // Types 3 and 4 always send laterPageCacheKey, so neither the reload flag nor the page
            // number changes their cache directive.
            return ApiClient.getInstance(getContext())
                    .getRecommendComicsOfTypeThree(laterPageCacheKey, 1, page, pageSize * 2, userSex)
                    .compose(bindToLifecycle()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
        } else if (recommendType == 4) {
            return ApiClient.getInstance(getContext())
                    .getRecommendComicsOfTypeFour(laterPageCacheKey, 1, page, pageSize * 2, userSex)
                    .compose(bindToLifecycle()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
        } else {
            return ApiClient.getInstance(getContext())
                    .getRecommendComics(page, pageSize * 2, reavalidate, userSex)
                    .compose(bindToLifecycle()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
        }
    }

    @Override
    protected HorizontalComicTwoListResult parseResponse(ComicBeanNoCountResult result) {
        return new HorizontalComicTwoListResult(result);
    }

    @Override
    protected int getPageSize() {
        return 8;
    }
}
