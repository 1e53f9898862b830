/*
 * Shows one ranked comic list whose kind comes from a RankTabBean in the arguments, with pull-down
 * refresh enabled. newInstance stores the bean, and onCreate reads it or falls back to a choice
 * tab of type 0. createAdapter passes the rank type to the adapter, and requestPage maps the same
 * type to an ApiClient call. Results are wrapped in HorizontalComicTwoListResult, whose rows are
 * lists of comics.
 */
package com.solmetec.mkzhd.business.main.rank;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.ArrayListAdapter;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.base.fragment.BasePageListFragment;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.HorizontalComicTwoListResult;
import com.solmetec.mkzhd.bean.RankTabBean;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import java.util.List;

import rx.Observable;

public class RankTabFragment extends BasePageListFragment<List<ComicBean>, HorizontalComicTwoListResult, ComicBeanNoCountResult> {

    /**
     * Set in onCreate and non-null from then on.
     */
    private RankTabBean rankTab;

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
    protected ArrayListAdapter<List<ComicBean>> createAdapter() {
        RankListAdapter adapter = new RankListAdapter(getContext());
        // rankTab is null only if the adapter is built before onCreate; type 0 (choice) is then
        // used.
        if (rankTab != null) {
            adapter.setRankType(rankTab.getRankType());
        } else {
            adapter.setRankType(0);
        }
        return adapter;
    }

    @Override
    protected void onItemClicked(AdapterView<?> adapterView, View view, int position) {

    }

    @Override
    public void onSetArguments(Bundle args) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A missing bundle or key gives null, which is replaced below by a choice tab with type 0.
        rankTab = args != null ? (RankTabBean) args.getSerializable("args_rank") : null;
        if (rankTab == null) {
            this.rankTab = new RankTabBean(getResources().getString(R.string.rank_title_choice), 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-down refresh is enabled here, while RankFragment turns it off.
        listContainer.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listContainer.getRefreshableView().setDividerHeight(0);
        listContainer.getRefreshableView().setHeaderDividersEnabled(false);
        listContainer.getRefreshableView().setSelector(R.color.mkz_rank_color_item_press_bg);
    }

    public static RankTabFragment newInstance(RankTabBean rankTabBean) {
        RankTabFragment rankTabFragment = new RankTabFragment();
        Bundle bundle = new Bundle();
        // With a null bean no arguments are set, so onCreate falls back to the choice tab.
        if (rankTabBean != null) {
            bundle.putSerializable("args_rank", rankTabBean);
            rankTabFragment.setArguments(bundle);
        }
        return rankTabFragment;
    }

    @Override
    protected Observable<ComicBeanNoCountResult> requestPage(boolean isRefresh, int nextPage, int pageSize) {
        Observable ob;
        // The types match the ones RankFragment gives its adapter: 1 free, 2 hot, 3 new, 4 top, 5
        // complete, and 0 or anything else choice. Each call asks for twice the page size, so with
        // getPageSize returning 8 it requests 16 comics.
        switch (rankTab.getRankType()) {
            case 1:
                ob = ApiClient.getInstance(getContext()).getFreeRank(3, nextPage, pageSize * 2);
                break;
            case 2:
                ob = ApiClient.getInstance(getContext()).getHotRank(2, nextPage, pageSize * 2);
                break;
            case 3:
                ob = ApiClient.getInstance(getContext()).getNewRank(1, nextPage, pageSize * 2);
                break;
            case 4:
                ob = ApiClient.getInstance(getContext()).getTopRank(3, nextPage, pageSize * 2);
                break;
            case 5:
                ob = ApiClient.getInstance(getContext()).getCompleteRank(1, nextPage, pageSize * 2);
                break;
            case 0:
            default:
                ob = ApiClient.getInstance(getContext()).getChoiceRank(1, nextPage, pageSize * 2);
                break;
        }
        // The request runs on the IO scheduler, results arrive on the main thread, and the chain
        // is bound to the fragment's lifecycle.
        return ob.compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected HorizontalComicTwoListResult parseResponse(ComicBeanNoCountResult result) {
        // Wraps each response so the adapter receives rows of comic lists, which matches its
        // List<ComicBean> item type.
        return new HorizontalComicTwoListResult(result);
    }

    @Override
    protected int getPageSize() {
        // The base fragment passes this value to requestPage as pageSize, and requestPage doubles
        // it.
        return 8;
    }

    @Override
    protected void onDataLoaded(HorizontalComicTwoListResult pageBean, boolean isRefresh) {
        super.onDataLoaded(pageBean, isRefresh);
    }
}
