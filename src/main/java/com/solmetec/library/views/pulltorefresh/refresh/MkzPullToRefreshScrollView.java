/*
 * Uses an ObservableScrollView, built from this layout's XML attributes, as the refreshable view.
 * Callers can therefore follow its scroll changes through getRefreshableView.
 */
package com.solmetec.library.views.pulltorefresh.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.solmetec.library.views.pulltorefresh.ObservableScrollView;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;

/**
 * Pull-to-refresh wrapper around an {@link ObservableScrollView}. Children declared inside it in
 * XML go into the scroll view.
 */
public class MkzPullToRefreshScrollView extends PullToRefreshBase<ObservableScrollView> {

    public MkzPullToRefreshScrollView(Context context) {
        super(context);
    }

    public MkzPullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ObservableScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ObservableScrollView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // canScrollVertically(-1) is false only when no content lies above, so a pull down may
        // begin only at the top.
        return !getRefreshableView().canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // Likewise, direction 1 checks for content below, which gates the pull up.
        return !getRefreshableView().canScrollVertically(1);
    }
}
