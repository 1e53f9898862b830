/*
 * FrameLayout that stacks a LoadingLayout row and a grey TextView end mark, with at most one of
 * them shown. showEndEmpty and showLoading pick the visible view in updateViews. loadMoreEnabled,
 * showEndEmpty and the view's own visibility together decide canLoadMore. The package-private
 * onPull, onLoading and reset are the hooks that set the row's label and spinner during a pull.
 */
package com.solmetec.library.views.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Footer of {@link PullToRefreshBase}, revealed by a pull from the end. It shows either a loading
 * row, or an "end empty" mark (a drawable, else the text "No more") when there is nothing more to
 * load. A pull from the end only loads when {@link #canLoadMore()} is true.
 */
public class LoadingFooter extends FrameLayout {

    private static final String PULL_LABEL = "上拉加载更多";
    private static final String RELEASE_LABEL = "松开加载更多";
    private static final String LOADING_LABEL = "加载中\u2026";
    private static final String NO_MORE_LABEL = "没有更多了";

    private final LoadingLayout loadingRow;
    private final TextView endEmptyView;
    private boolean showEndEmpty;
    private boolean showLoading = true;
    private boolean loadMoreEnabled = true;

    public LoadingFooter(Context context) {
        super(context);
        loadingRow = new LoadingLayout(context);
        addView(loadingRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        endEmptyView = new TextView(context);
        endEmptyView.setGravity(Gravity.CENTER);
        endEmptyView.setTextColor(Color.GRAY);
        endEmptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // 16 dp in pixels on each side, for example 48 px at density 3.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        endEmptyView.setPadding(padding, padding, padding, padding);
        endEmptyView.setText(NO_MORE_LABEL);
        addView(endEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // updateViews sets the visibility first; then reset sets the row label according to
        // canLoadMore.
        updateViews();
        reset();
    }

    /**
     * Shows this drawable, instead of the text "No more", as the end-empty mark.
     */
    public void setEndEmptyDrawable(int resId) {
        // The text is cleared and never restored, so from now on the drawable alone marks the end.
        endEmptyView.setText(null);
        endEmptyView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }

    /**
     * True shows the end-empty mark in place of the loading row; no load is then started.
     */
    public void setShowEndEmpty(boolean show) {
        showEndEmpty = show;
        updateViews();
    }

    /**
     * False hides the loading row.
     */
    public void setShowLoading(boolean show) {
        showLoading = show;
        updateViews();
    }

    /**
     * False keeps a pull from the end from starting a load; the footer still shows.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        // reset relabels the row at once: disabled shows the no-more label, enabled shows the pull
        // label.
        reset();
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    /**
     * False hides the footer, which also turns off the pull from the end.
     */
    public void setFooterVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean canLoadMore() {
        // Loading is blocked by any one of: disabled, end mark shown, or not VISIBLE (INVISIBLE as
        // well as GONE).
        return loadMoreEnabled && !showEndEmpty && getVisibility() == VISIBLE;
    }

    void onPull(boolean releaseToLoad) {
        if (!canLoadMore()) {
            // When loading is blocked, the row shows the no-more label whatever releaseToLoad
            // says.
            loadingRow.show(NO_MORE_LABEL, false);
        } else {
            loadingRow.show(releaseToLoad ? RELEASE_LABEL : PULL_LABEL, false);
        }
    }

    void onLoading() {
        loadingRow.show(LOADING_LABEL, true);
    }

    void reset() {
        onPull(false);
    }

    private void updateViews() {
        endEmptyView.setVisibility(showEndEmpty ? VISIBLE : GONE);
        // Example: showEndEmpty false with showLoading true shows the row; showEndEmpty true shows
        // only the end mark; both false hides both.
        loadingRow.setVisibility(!showEndEmpty && showLoading ? VISIBLE : GONE);
    }
}
