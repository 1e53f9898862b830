/*
 * Stores the horizontal offset passed to every scroll change so that getCurrentScrollX can report
 * it later; the value stays 0 until the first scroll.
 */
package com.solmetec.mkzhd.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that remembers the last horizontal offset.
 */
public class MkzHorizontalScrollView extends HorizontalScrollView {

    private int currentScrollX;

    public MkzHorizontalScrollView(Context context) {
        super(context);
    }

    public MkzHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MkzHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Updated after the superclass has handled the change; the vertical values are not kept
        // because this view scrolls only sideways.
        currentScrollX = l;
    }

    public int getCurrentScrollX() {
        return currentScrollX;
    }
}
