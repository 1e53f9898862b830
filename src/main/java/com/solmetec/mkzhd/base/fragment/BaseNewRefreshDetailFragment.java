/*
 * Base detail screen that loads one object of type T, shows it inside a SuperSwipeRefreshLayout
 * and supports pull-to-refresh. loadData picks a state view based on whether data is already held,
 * then fetchData subscribes to the subclass's requestData; a result is stored in data and passed
 * to onDataLoaded, and an error goes to onLoadFailed. Loading starts in onActivityCreated when the
 * page is already visible, or from setUserVisibleHint through loadIfNeeded. A pull waits two
 * seconds, then reloads with forceRefresh true and sets refreshRequested so the spinner is stopped
 * when the result arrives.
 */
package com.solmetec.mkzhd.base.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.fragment.BaseDetailFragment;
import com.umeng.umzid.cache.DialogUtils;
import com.solmetec.library.views.superswiperefreshlayout.SuperSwipeRefreshLayout;

import rx.Observable;
import rx.Subscriber;

public abstract class BaseNewRefreshDetailFragment<T> extends BaseDetailFragment implements SuperSwipeRefreshLayout.OnPullRefreshListener, SuperSwipeRefreshLayout.OnPushLoadMoreListener {
    /**
     * Public and never set in this class; while it stays false, every change to visible calls
     * loadData(false) again.
     */
    public boolean initialLoaded = false;
    protected T data;
    protected SuperSwipeRefreshLayout refreshLayout;
    /**
     * Set by onRefresh before its reload and cleared by onDataLoaded or onLoadFailed, whichever
     * runs.
     */
    private boolean refreshRequested;

    @Override
    public void onPushDistance(int distance) {
        Log.d("mkz_log", "onPushDistance distance = " + distance);
    }

    protected abstract View createFooterView();

    protected abstract View createHeaderView();

    protected void handleError(Throwable error) {
        // Checked after the failure; data is left untouched on error, so a screen that already
        // holds a result keeps it and only shows a toast.
        if (isDataEmpty()) {
            // 当前是空数据界面
            showStateView(4);
        } else if (getActivity() != null) {
            // 非空数据界面，弹出错误提示
            DialogUtils.showToast(getContext(), 2131689897, false);
        }
    }

    protected void loadData(boolean forceRefresh) {
        // With no data yet, state view 2 is shown; otherwise state view 1 keeps the current
        // content visible while loading.
        if (isDataEmpty()) {
            showStateView(2);
        }else {
            showStateView(1);
        }
        fetchData(forceRefresh);
    }

    protected abstract Observable<T> requestData(boolean forceRefresh);

    protected void fetchData(boolean forceRefresh) {
        // The request runs on the io scheduler and its callbacks are delivered on the main thread,
        // so onDataLoaded and onLoadFailed can touch views.
        requestData(forceRefresh).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<T>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                onLoadFailed(e);
            }

            @Override
            public void onNext(T t) {
                // Stored before onDataLoaded so isDataEmpty reflects this result; a null result
                // makes isDataEmpty true again.
                data = t;
                onDataLoaded(data);
            }
        });
    }

    @Override
    protected void onRetry() {
        // Forces a refresh but skips loadData's state-view switch.
        fetchData(true);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        refreshLayout = (SuperSwipeRefreshLayout) layoutInflater.inflate(2131427514, parent, false);
        // The header view becomes a child of the refresh layout; the footer is attached later in
        // onViewCreated.
        refreshLayout.addView(createHeaderView());

        return refreshLayout;
    }

    protected boolean isDataEmpty() {
        return data == null;
    }

    protected abstract void renderData(@Nullable T data);

    protected abstract void renderError(Throwable error);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /**
         * 如果当前页面已经显示，则立即执行数据加载
         */
        if (getUserVisibleHint()) {
            loadData(false);
        }
    }

    @Override
    public void onPushEnable(boolean enable) {
        Log.d("mkz_log", "onPushEnable = " + enable);
    }

    @Override
    public void onRefresh() {
        Log.d("mkz_log", "onRefresh");

        // new Handler() uses the looper of the calling thread, here the main thread, and the
        // reload starts 2000 ms after the pull.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshRequested = true;
                refreshLayout.setRefreshing(false);
                loadData(true);
            }
        }, 2000);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs refreshLayout, which createContentView assigns.
        refreshLayout.setOnPullRefreshListener(this);
        refreshLayout.setOnPushLoadMoreListener(this);

        refreshLayout.setHeaderViewBackgroundColor(Color.GRAY);
        refreshLayout.setFooterView(createFooterView());
        // Enabling load-more makes a push call onLoadMore, which requests loadPage(0).
        refreshLayout.setLoadMore(true);
    }

    protected void loadIfNeeded() {
        if(refreshLayout != null && !initialLoaded) {
            loadData(false);
        }
    }

    protected void handleRefreshError() {
        if (isDataEmpty()) {
            // 当前是空数据界面
            showStateView(3);
        } else if (getActivity() != null) {
            // 非空数据界面，弹出错误提示
            DialogUtils.showToast(getContext(), 2131689897, false);
        }
    }

    protected void onInvisible() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getUserVisibleHint()) {
            /**
             * 页面显示/隐藏并不会导致initialLoaded被重置
             */
            loadIfNeeded();
        }else {
            onInvisible();
        }
    }

    @Override
    public void onPullDistance(int distance) {
        Log.d("mkz_log", "onPullDistance distance = " + distance);
    }

    @Override
    public void onPullEnable(boolean enable) {
        Log.d("mkz_log", "onPullEnable = " + enable);
    }

    protected abstract void loadPage(int page);

    protected void onDataLoaded(T t) {
        if(refreshRequested) {
            refreshLayout.setRefreshing(false);
            refreshRequested = false;
        }

        // A null result goes to handleRefreshError; because data was just set to null, that shows
        // state view 3 rather than a toast.
        if (t != null) {
            showStateView(1);
        } else {
            handleRefreshError();
        }
        renderData(t);
    }

    @Override
    public void onLoadMore() {
        Log.d("mkz_log", "onLoadMore");
        loadPage(0);
    }

    protected void onLoadFailed(Throwable error) {
        // Stops the pull spinner even when the load fails, so it never stays spinning after a
        // refresh.
        if(refreshRequested) {
            refreshLayout.setRefreshing(false);
            refreshRequested = false;
        }
        handleError(error);
        renderError(error);
    }
}
