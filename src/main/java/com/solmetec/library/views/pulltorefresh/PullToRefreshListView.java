/*
 * Fits the pull base to a ListView built from this layout's attributes. Readiness is judged by
 * comparing the first or last visible child with the list padding. setEmptyView shows an empty
 * view over the list inside the wrapper.
 */
package com.solmetec.library.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Pull-to-refresh wrapper around a {@link ListView}.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        // An empty list counts as ready at both ends, so an empty screen can still be pulled.
        if (list.getCount() == 0) {
            return true;
        }
        View first = list.getChildAt(0);
        // The list is at its start when position 0 is visible and its top is not above the top
        // padding. For example, with paddingTop 8, a child top of 8 is ready, while a top of 3
        // means 5 px are scrolled away.
        return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        if (list.getCount() == 0) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // The mirror test at the end: the last adapter item is visible and its bottom lies within
        // the bottom padding.
        return list.getLastVisiblePosition() == list.getCount() - 1 && last != null
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    /**
     * Shows this view over the list area while the list's adapter is empty.
     */
    public void setEmptyView(View emptyView) {
        ListView list = getRefreshableView();
        FrameLayout wrapper = getRefreshableViewWrapper();
        View oldEmptyView = list.getEmptyView();
        // Only an old empty view that sits in the wrapper is removed; one living elsewhere is left
        // in place.
        if (oldEmptyView != null && oldEmptyView.getParent() == wrapper) {
            wrapper.removeView(oldEmptyView);
        }
        if (emptyView != null) {
            // A view can have only one parent, so it is taken from its current one before joining
            // the wrapper.
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            // MATCH_PARENT inside the FrameLayout makes it cover the whole list area.
            wrapper.addView(emptyView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // ListView then switches visibility between itself and the empty view as its adapter
        // empties and fills.
        list.setEmptyView(emptyView);
    }
}
