/*
 * Turns off a ViewPager's own touch handling: both touch hooks return false, so the pager neither
 * steals touches from its children nor consumes those that reach it, and its page moves only when
 * code calls setCurrentItem.
 */
package com.solmetec.mkzhd.emtion;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores swipes, so its pages change only through setCurrentItem (the emotion
 * tabs), and the grids inside keep their own horizontal paging.
 */
public class NoHorizontalScrollerViewPager extends ViewPager {

    public NoHorizontalScrollerViewPager(Context context) {
        super(context);
    }

    public NoHorizontalScrollerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
