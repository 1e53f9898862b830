/*
 * Extends SwipeRefreshLayout with two styling hooks, both working on the header and footer
 * containers the superclass exposes.
 */
package com.solmetec.library.views.superswiperefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.solmetec.library.views.SwipeRefreshLayout;

/**
 * {@link SwipeRefreshLayout} under the name some screens use, with a custom footer view and a
 * header background colour. The listener interfaces are inherited, so
 * {@code SuperSwipeRefreshLayout.OnPullRefreshListener} names the same type.
 */
public class SuperSwipeRefreshLayout extends SwipeRefreshLayout {

    public SuperSwipeRefreshLayout(Context context) {
        super(context);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeaderViewBackgroundColor(int color) {
        // Colours the whole header container, whatever content it holds.
        getHeaderContainer().setBackgroundColor(color);
    }

    /**
     * Replaces the footer content with this view; null leaves the footer empty.
     */
    public void setFooterView(View footer) {
        // The footer container is reused; only its content is swapped.
        replaceContent(getFooterContainer(), footer);
    }
}
