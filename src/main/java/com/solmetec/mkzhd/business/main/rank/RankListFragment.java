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
    private RankTabBean rankTab;

    /**
     * The tab is stored under "args_rank". Arguments are set only when tabBean is non-null.
     */
    public static RankListFragment newInstance(RankTabBean tabBean) {
        RankListFragment f = new RankListFragment();
        Bundle args = new Bundle();
        if (tabBean != null) {
            args.putSerializable("args_rank", tabBean);
            f.setArguments(args);
        }
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rankTab = (RankTabBean) getArguments().getSerializable("args_rank");
        // Without a stored tab, the list falls back to the popular ranking, type 0.
        if(null == rankTab){
            rankTab = new RankTabBean(getResources().getString(R.string.mkz_rank_popular_tab), 0);
        }

    }

    @Override
    public void a(Bundle args) {


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only pull-down refresh is enabled on this list.
        c_4.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Removes the list dividers and the highlight selector, so rows draw edge to edge.
        c_4.getRefreshableView().setDividerHeight(0);
        c_4.getRefreshableView().setHeaderDividersEnabled(false);
        c_4.getRefreshableView().setSelector(R.color.mkz_transparent);
    }


    @Override
    protected View b(ViewGroup parent) {
        return super.b(parent);
    }

    @Override
    protected View d(ViewGroup parent) {
        return super.d(parent);
    }

    @Override
    protected View c(ViewGroup parent) {
        return super.c(parent);
    }

    @Override
    protected int h() {
        return 8;
    }

    @Override
    protected Observable<ComicBeanNoCountResult> a(boolean isPullDown, int nextPage, int pageSize) {
        Observable<ComicBeanNoCountResult> comicBeanObservable = null;
        // The rank type chooses the request. Types other than 1 to 5 load the popular ranking.
        switch (rankTab.getRankType()){
            case 1:
                //独家
                comicBeanObservable = ApiManager.a(getContext()).c(3,nextPage,pageSize*2);
                break;
            case 2:
                //月票
                comicBeanObservable = ApiManager.a(getContext()).d(2,nextPage,pageSize*2);

                break;
            case 3:
                //最新
                comicBeanObservable = ApiManager.a(getContext()).e(1,nextPage,pageSize*2);

                break;
            case 4:
                //收藏
                comicBeanObservable = ApiManager.a(getContext()).g(3,nextPage,pageSize*2);
                break;
            case 5:
                //上升
                comicBeanObservable = ApiManager.a(getContext()).h(1,nextPage,pageSize*2);

                break;
            default:
                //人气
                comicBeanObservable = ApiManager.a(getContext()).a(1,nextPage,pageSize*2);

                break;

        }

       // The request is attached to this fragment's lifecycle before the schedulers are set.
       return comicBeanObservable.a(this.<ComicBeanNoCountResult>v())
                .b(Schedulers.io())
                .a(AndroidSchedulers.mainThread());
    }

    @Override
    protected void a(AdapterView<?> parent, View view, int position) {

    }


    @Override
    protected ArrayListAdapter<List<ComicBean>> j() {
        // The adapter receives the same rank type that chose the request, so the count text
        // matches the list. A null tab gives type 0.
        RankListAdapter rankListAdapter = new RankListAdapter(getContext());
        if (rankTab != null){
            rankListAdapter.setRankType(rankTab.getRankType());
        }else{
            rankListAdapter.setRankType(0);
        }

        return rankListAdapter;
    }

    @Override
    protected HorizontalComicTwoListResult a(ComicBeanNoCountResult comicBeanNoCountResult) {
        // Groups the flat comic list into rows of two for the adapter.
        return new HorizontalComicTwoListResult(comicBeanNoCountResult);
    }

    @Override
    protected void a(HorizontalComicTwoListResult result, boolean isFromCache) {
        super.a(result,isFromCache);
    }
}
