/*
 * Loads and shows one ranking as a paged, pull-to-refresh list. onCreate reads the RankTabBean
 * passed through newInstance. createRequest chooses an ApiManager call by the bean's rank type,
 * and parseResponse wraps the response in HorizontalComicTwoListResult for the inherited list.
 * createAdapter gives RankListAdapter the same rank type, so the request and the count text follow
 * the same tab. The create*View overrides defer to BaseListFragment.
 */
package com.solmetec.mkzhd.business.main.rank;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.BaseListFragment;
import com.umeng.umzid.cache.ApiManager;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.HorizontalComicTwoListResult;
import com.solmetec.mkzhd.bean.RankTabBean;

import java.util.List;

/**
 * 作用：排行榜单模块
 */

public class RankListFragment extends BaseListFragment<List<ComicBean>,HorizontalComicTwoListResult, ComicBeanNoCountResult> {
    /**
     * Set in onCreate and not null afterwards, since a missing argument falls back to the popular
     * tab with type 0.
     */
    private RankTabBean rankTab;

    public static RankListFragment newInstance(RankTabBean tabBean) {
        RankListFragment f = new RankListFragment();
        Bundle args = new Bundle();
        // With a null bean no arguments are set, and onCreate uses the popular-tab default.
        if (tabBean != null) {
            args.putSerializable("args_rank", tabBean);
            f.setArguments(args);
        }
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rankTab = getArguments() != null ? (RankTabBean) getArguments().getSerializable("args_rank") : null;
        if(null == rankTab){
            rankTab = new RankTabBean(getResources().getString(R.string.mkz_rank_popular_tab), 0);
        }

    }

    @Override
    public void onInitArguments(Bundle args) {


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In this mode, only a pull down from the top of the list triggers a refresh.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Zero divider height and a transparent selector remove the list's own separators and
        // press highlight.
        refreshListView.getRefreshableView().setDividerHeight(0);
        refreshListView.getRefreshableView().setHeaderDividersEnabled(false);
        refreshListView.getRefreshableView().setSelector(R.color.mkz_transparent);
    }


    @Override
    protected View createEmptyView(ViewGroup parent) {
        return super.createEmptyView(parent);
    }

    @Override
    protected View createErrorView(ViewGroup parent) {
        return super.createErrorView(parent);
    }

    @Override
    protected View createProgressView(ViewGroup parent) {
        return super.createProgressView(parent);
    }

    @Override
    protected int getPageSize() {
        // Rows per page. Each row holds two comics, so each request asks for pageSize*2 comics,
        // which is 16 here.
        return 8;
    }

    @Override
    protected Observable<ComicBeanNoCountResult> createRequest(boolean isPullDown, int nextPage, int pageSize) {
        Observable<ComicBeanNoCountResult> comicBeanObservable = null;
        // The first argument of each call differs per ranking and is passed through unchanged.
        // Type 0 and any unlisted type use the popular ranking.
        switch (rankTab.getRankType()){
            case 1:
                //独家
                comicBeanObservable = ApiManager.getInstance(getContext()).getExclusiveTopByType(3,nextPage,pageSize*2);
                break;
            case 2:
                //月票
                comicBeanObservable = ApiManager.getInstance(getContext()).getTopTicketComics(2,nextPage,pageSize*2);

                break;
            case 3:
                //最新
                comicBeanObservable = ApiManager.getInstance(getContext()).getTopLatestComicsByType(1,nextPage,pageSize*2);

                break;
            case 4:
                //收藏
                comicBeanObservable = ApiManager.getInstance(getContext()).getTopCollectionComics(3,nextPage,pageSize*2);
                break;
            case 5:
                //上升
                comicBeanObservable = ApiManager.getInstance(getContext()).getTopAscensionComicsByType(1,nextPage,pageSize*2);

                break;
            default:
                //人气
                comicBeanObservable = ApiManager.getInstance(getContext()).getTopPopularComics(1,nextPage,pageSize*2);

                break;

        }

       // The request is tied to the fragment lifecycle, runs on the io scheduler and delivers
       // results on the main thread, so handlers can update views.
       return comicBeanObservable.compose(this.<ComicBeanNoCountResult>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position) {

    }


    @Override
    protected ArrayListAdapter<List<ComicBean>> createAdapter() {
        RankListAdapter rankListAdapter = new RankListAdapter(getContext());
        // rankTab is normally set by onCreate; the null branch uses type 0, the popular count
        // line.
        if (rankTab != null){
            rankListAdapter.setRankType(rankTab.getRankType());
        }else{
            rankListAdapter.setRankType(0);
        }

        return rankListAdapter;
    }

    @Override
    protected HorizontalComicTwoListResult parseResponse(ComicBeanNoCountResult comicBeanNoCountResult) {
        return new HorizontalComicTwoListResult(comicBeanNoCountResult);
    }

    @Override
    protected void showData(HorizontalComicTwoListResult result, boolean isFromCache) {
        super.showData(result,isFromCache);
    }
}
