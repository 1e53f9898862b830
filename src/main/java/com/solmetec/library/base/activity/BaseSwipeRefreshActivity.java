/*
 * Base activity that builds its whole view in code: a vertical root holding a toolbar container
 * (an inflated toolbar plus a 1 px divider) above a SwipeRefreshLayout that wraps the subclass
 * layout. onCreate runs a fixed order: build the views, call initView, then loadData(false). Each
 * pull-to-refresh calls loadData(false) again. loadData subscribes to the subclass observable on
 * the io scheduler and delivers on the main thread, stops the spinner, and hands each item or the
 * error to onLoadSuccess or onLoadFailed. setContentView is redirected into the toolbar, so
 * subclasses use it to fill the title area.
 */
package com.solmetec.library.base.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solmetec.library.R;
import com.solmetec.library.views.SwipeRefreshLayout;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A screen of one list: a title bar (held with any extra bar in {@code toolbarContainer}) over a
 * pull-to-refresh layout holding {@link #getContentLayoutId()}, filled from
 * {@link #createDataObservable(boolean)} when it opens and on each pull. {@code loadState} is 0
 * until a subclass marks its data shown with {@link #setLoadState(int)}.
 */
public abstract class BaseSwipeRefreshActivity<T> extends BaseRxActivity
        implements SwipeRefreshLayout.OnPullRefreshListener {

    /**
     * Vertical root set as the window content; it holds toolbarContainer and then refreshView.
     */
    protected LinearLayout rootLayout;
    /**
     * Subclasses may add extra bars here; it sits above the refresh layout and is sized to its
     * content.
     */
    protected LinearLayout toolbarContainer;
    protected SwipeRefreshLayout refreshView;
    protected int loadState;
    /**
     * Assigned in onCreate before the overridden setContentView is first called; a setContentView
     * call before that point would reach a null toolbar.
     */
    private Toolbar titleBar;

    protected abstract int getContentLayoutId();

    /**
     * Runs after all views exist and the default title layout is in place, just before the first
     * load.
     */
    protected abstract void initView();

    /**
     * isLoadMore is forwarded from loadData; the refresh paths in this class always pass false.
     */
    protected abstract Observable<T> createDataObservable(boolean isLoadMore);

    /**
     * Called on the main thread for each emitted item; loadData always passes false for
     * isFromCache.
     */
    protected abstract void onLoadSuccess(T result, boolean isFromCache);

    protected abstract void onLoadFailed(Throwable e);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        toolbarContainer = new LinearLayout(this);
        toolbarContainer.setOrientation(LinearLayout.VERTICAL);
        View bar = View.inflate(this, R.layout.mkz_layout_base_toolbar, null);
        titleBar = (Toolbar) bar.findViewById(R.id.toolbar);
        toolbarContainer.addView(bar);
        View divider = new View(this);
        divider.setBackgroundResource(R.color.mkz_divider1);
        toolbarContainer.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        rootLayout.addView(toolbarContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshView = new SwipeRefreshLayout(this);
        refreshView.addView(LayoutInflater.from(this).inflate(getContentLayoutId(), refreshView, false));
        refreshView.setOnPullRefreshListener(this);
        // Height 0 with weight 1 lets the refresh layout take all the height left under the
        // toolbar container.
        rootLayout.addView(refreshView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // super is required here because this class's setContentView only fills the toolbar; this
        // call sets the real window content.
        super.setContentView(rootLayout);
        // This goes through the override below, so the default layout fills the title bar and a
        // subclass can replace it later.
        setContentView(R.layout.mkz_layout_toolbar_content_default);
        initView();
        loadData(false);
    }

    /** Puts the given layout into the title bar. */
    @Override
    public void setContentView(int layoutResID) {
        // Clears the previous title content first, so each call replaces it rather than stacking
        // on it.
        titleBar.removeAllViews();
        View.inflate(this, layoutResID, titleBar);
    }

    public Toolbar getTitleBar() {
        return titleBar;
    }

    /** A header for the screen's list, made for the given list. */
    protected View createHeaderView(RecyclerView recyclerView) {
        // Passing the list as parent with attachToRoot false gives the header RecyclerView layout
        // params without adding it; the caller attaches it.
        return LayoutInflater.from(this).inflate(R.layout.layout_comic_list_header_view, recyclerView, false);
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    protected void loadData(final boolean isLoadMore) {
        // bindToLifecycle from the base class ties the subscription to the activity. Work runs on
        // the io scheduler and callbacks run on the main thread, so they may touch views.
        createDataObservable(isLoadMore)
                .compose(this.<T>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The spinner is stopped on both error and success; setRefreshing(false)
                        // does nothing when no refresh was showing.
                        refreshView.setRefreshing(false);
                        onLoadFailed(e);
                    }

                    @Override
                    public void onNext(T result) {
                        refreshView.setRefreshing(false);
                        onLoadSuccess(result, false);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // A pull past the trigger reloads from scratch, the same way as the first load.
        loadData(false);
    }

    @Override
    public void onPullDistance(int distance) {
    }

    @Override
    public void onPullEnable(boolean enable) {
    }
}
