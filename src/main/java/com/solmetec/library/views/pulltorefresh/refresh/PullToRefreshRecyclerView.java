/*
 * Applies the same scheme to a RecyclerView built from this layout's attributes. The view is ready
 * for a pull at an edge exactly when it cannot scroll further that way.
 */
package com.solmetec.library.views.pulltorefresh.refresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;

/**
 * Pull-to-refresh wrapper around a {@link RecyclerView}.
 */
public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        return new RecyclerView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // -1 asks about scrolling toward the top; false means the top is reached.
        return !getRefreshableView().canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // 1 asks about scrolling toward the end; false means the last item is fully reached.
        return !getRefreshableView().canScrollVertically(1);
    }
}
