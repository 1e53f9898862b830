/*
 * Detail fragment whose content sits inside a pull-to-refresh scroll view and whose single data
 * value comes from an Observable built by the subclass. Loads start from onActivityCreated when
 * already visible, from setUserVisibleHint via lazyLoad, from a pull with firstPage true, or from
 * a retry tap. Each request runs on the io scheduler, is delivered on the main thread and is held
 * by bindToLifecycle until the fragment is started. onNext stores the value in data, and
 * onDataLoaded or onDataError end any pull, pick the state view and pass the result to showData or
 * showError.
 */
package com.solmetec.library.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.solmetec.library.R;
import com.umeng.umzid.cache.DialogUtils;
import com.solmetec.library.views.pulltorefresh.ObservableScrollView;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.library.views.pulltorefresh.refresh.MkzPullToRefreshScrollView;

import rx.Observable;
import rx.Subscriber;

/**
 * 下拉刷新展示数据的fragment
 *
 */

public abstract class BaseRefreshDetailFragment<T> extends BaseDetailFragment implements PullToRefreshBase.OnRefreshListener<ObservableScrollView> {

    /**
     * 正在下拉刷新
     */
    private boolean refreshing;


    /*
     显示要展示的数据View
     */
    protected abstract View createRefreshContent();
    /*
      显示数据的view
     */
    protected abstract void showData(@Nullable T data);

    /*
     显示错误情况的解决方法
     */
    protected abstract void showError(Throwable throwable);


    /*
     要展示的数据
     */
    protected T data;

    @Override
    protected View createContentView(ViewGroup parent) {
        // Called from the superclass onCreateView, so refreshView is set before onViewCreated
        // wires its listener.
        refreshView = (MkzPullToRefreshScrollView) layoutInflater.inflate(R.layout.mkz_fragment_pull_to_refresh, parent, false);
        refreshView.getRefreshableView().addView(createRefreshContent());
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        return refreshView;
    }

    /*
      可刷新的布局列表
     */
    protected MkzPullToRefreshScrollView refreshView;

    /**
     * With no data yet, the full-screen error layout (state 4, tap to retry) replaces the content;
     * with data already shown it stays and only a toast appears, skipped when detached from the
     * activity.
     */
    protected void showErrorToast(Throwable throwable) {
        if (isDataEmpty()) {
            showStateView(4);
        } else if (getActivity() != null) {
            DialogUtils.showToast(getContext(), R.string.mkz_load_data_error_toast, false);
        }
    }

    /**
     * 加载数据
     */
    protected void loadData(final boolean firstPage) {
        // With no data the loading layout covers the screen; with existing data the content stays
        // visible while the request runs.
        if (isDataEmpty()) {
            showStateView(2);
        } else {
            showStateView(1);
        }
        requestData(firstPage);
    }

    protected abstract Observable<T> createObservable(boolean first);

    protected void requestData(final boolean firstPage) {
        // The subclass source is bound to the lifecycle, subscribed on io and observed on the main
        // thread, so the callbacks below may touch views.
        Observable<T> dataD = createObservable(firstPage).compose(this.<T>bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        dataD.subscribe(new Subscriber<T>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(final Throwable e) {
                onDataError(e);
            }

            @Override
            public void onNext(final T t) {
                // Stored before onDataLoaded so isDataEmpty there already reflects this value; a
                // null value makes data empty again.
                data = t;
                onDataLoaded(t);
            }
        });
    }

    @Override
    protected void onRetry() {
        // The error layout click has already shown the loading state, so this requests directly
        // instead of going through loadData.
        requestData(true);
    }

    protected boolean isDataEmpty() {
        return data == null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint()) {
            loadData(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshView.setOnRefreshListener(BaseRefreshDetailFragment.this);
        refreshView.getFooterLayout().setEndEmptyDrawable(R.drawable.mkz_bg_home_no_more);
        refreshView.getFooterLayout().setShowEndEmpty(true);
        refreshView.getFooterLayout().setShowLoading(false);
    }

    protected void lazyLoad() {
        // Needs refreshView, which exists only after onCreateView, so a visibility change before
        // the view is built loads nothing here; onActivityCreated covers that case.
        if (refreshView != null && !isLazyLoaded) {
            loadData(false);
        }
    }

    public boolean isLazyLoaded = false;

    protected void pullRefresh() {
        loadData(true);
    }

    protected void showEmptyOrError() {
        if (isDataEmpty()) {
            showStateView(3);
        } else if (getActivity() != null) {
            DialogUtils.showToast(getContext(), R.string.mkz_load_data_error_toast, false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            lazyLoad();
        } else {
            onInvisible();
        }
    }

    protected void onInvisible() {

    }

    protected void onDataLoaded(T data) {
        // Only onRefresh sets refreshing, so the pull indicator is closed only for requests
        // started by a pull.
        if (refreshing) {
            refreshView.onRefreshComplete();
            refreshing = false;
        }
        if (data != null) {
            showStateView(1);
        } else {
            // Since data was just set to this null value, isDataEmpty is true and the empty layout
            // (state 3) is shown.
            showEmptyOrError();
        }
        showData(data);
    }

    protected void onDataError(Throwable throwable) {
        if (refreshing) {
            refreshView.onRefreshComplete();
            refreshing = false;
        }
        showErrorToast(throwable);
        showError(throwable);
    }


    @Override
    public void onRefresh(PullToRefreshBase<ObservableScrollView> refreshView) {
        refreshing = true;
        pullRefresh();
    }
}
