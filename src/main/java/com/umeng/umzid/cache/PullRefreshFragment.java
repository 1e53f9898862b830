/*
 * Adapts BaseRefreshDetailFragment for subclasses. The base asks createRefreshContent for the
 * body. That method first copies the base's layoutInflater into inflater and then calls
 * createInnerView, so inflater is already set inside createInnerView. The footer is built later,
 * in onViewCreated, after the base class has set up its views.
 */
package com.umeng.umzid.cache;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.solmetec.library.base.fragment.BaseRefreshDetailFragment;

/**
 * A pull-to-refresh detail fragment ({@link BaseRefreshDetailFragment}) whose content is
 * {@link #createInnerView()}, with a footer view made by {@link #createFooterView()} whose states
 * (1 loading, 2 no more, 3 error, 4 none) {@link #setFooterState(int)} shows.
 */
public abstract class PullRefreshFragment<T> extends BaseRefreshDetailFragment<T> {

    protected LayoutInflater inflater;
    protected View footerView;

    protected abstract View createInnerView();

    protected abstract View createFooterView();

    protected abstract void setFooterState(int state);

    @Override
    protected View createRefreshContent() {
        inflater = layoutInflater;
        return createInnerView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // footerView stays null until this runs. createFooterView is called after super, so the
        // base's views already exist.
        footerView = createFooterView();
    }

    /** Loads the first page again. */
    public void refresh() {
        pullRefresh();
    }
}
