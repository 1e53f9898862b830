/*
 * Callback type for ObservableScrollView, receiving the view and its new and old scroll offsets.
 */
package com.solmetec.library.views.pulltorefresh;

/**
 * Receives the scroll changes of an {@link ObservableScrollView}.
 */
public interface ScrollViewListener {

    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
