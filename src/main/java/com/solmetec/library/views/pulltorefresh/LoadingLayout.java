/*
 * Builds, entirely in code, a horizontal row whose spinner starts hidden and whose label is set by
 * its owner. show combines setLabel and setLoading so a caller can switch between idle and loading
 * in one step.
 */
package com.solmetec.library.views.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A centred row with a small progress spinner and a label, drawn in code. It is the header of
 * the pull-to-refresh views, the loading row of their footer, and the default header and footer
 * of {@link com.solmetec.library.views.SwipeRefreshLayout}.
 */
public class LoadingLayout extends LinearLayout {

    private final ProgressBar progressBar;
    private final TextView label;

    public LoadingLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // A fixed minimum height keeps the row from jumping when the spinner appears.
        setMinimumHeight(dp(56));
        setPadding(dp(16), dp(8), dp(16), dp(8));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // GONE rather than INVISIBLE, so a hidden spinner takes no width and the label alone stays
        // centred.
        progressBar.setVisibility(GONE);
        LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The margin separates spinner and label only while the spinner shows, since LinearLayout
        // gives a GONE child and its margins no room.
        progressParams.rightMargin = dp(8);
        addView(progressBar, progressParams);
        label = new TextView(context);
        label.setTextColor(Color.GRAY);
        // Size in sp, so the label follows the user's font scale.
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLabel(CharSequence text) {
        label.setText(text);
    }

    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? VISIBLE : GONE);
    }

    /**
     * Sets the label and turns the spinner on or off in one call.
     */
    public void show(CharSequence text, boolean loading) {
        setLabel(text);
        setLoading(loading);
    }

    /**
     * Converts dp to whole pixels with rounding, for example 56 dp at density 2.75 gives 154 px.
     * It reads this view's own resources, so it already works inside the constructor once
     * super(context) has run.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
