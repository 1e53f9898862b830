/*
 * Fragment whose layout holds a pull-to-refresh RecyclerView; onViewCreated looks it up and
 * forwards its refresh callback to the abstract onRefresh, leaving loading and adapters to
 * subclasses.
 */
package com.solmetec.library.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmetec.library.R;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.library.views.pulltorefresh.refresh.PullToRefreshRecyclerView;

/**
 * 可下拉刷新的Fragment,显示RecycleView
 *
 */

public abstract class BaseRefreshFragment extends BaseRxFragment {

    /**
     * 可下拉刷新的 RecyclerView
     */
    protected PullToRefreshRecyclerView refreshView;

    /**
     * Only inflates the layout; refreshView stays null until onViewCreated runs.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mkz_layout_base_refresh, container, false);
    }

    protected abstract void onRefresh();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshView = (PullToRefreshRecyclerView) view.findViewById(R.id.refresh_view);
        // The qualified BaseRefreshFragment.this call is needed because an unqualified onRefresh()
        // would be looked up in this listener, which only has the one-argument method.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                BaseRefreshFragment.this.onRefresh();
            }
        });
    }



}
