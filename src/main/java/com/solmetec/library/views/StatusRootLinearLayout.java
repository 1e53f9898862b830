/*
 * LinearLayout that forces vertical orientation and sets its top padding once, in the constructor,
 * to the height ScreenUtils reports.
 */
package com.solmetec.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.umeng.umzid.cache.ScreenUtils;

/**
 * Vertical LinearLayout whose top padding is the status bar height, so its content starts below
 * a translucent status bar.
 */
public class StatusRootLinearLayout extends LinearLayout {

    public StatusRootLinearLayout(Context context) {
        this(context, null);
    }

    public StatusRootLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The XML left, right and bottom paddings are kept, but any XML top padding is replaced; a
        // later setPadding call overrides this.
        setPadding(getPaddingLeft(), ScreenUtils.getStatusBarHeight(context), getPaddingRight(), getPaddingBottom());
    }
}
