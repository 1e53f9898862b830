/*
 * ViewPager that keeps a map from page position to page view and can ignore swipe touches.
 * setObjectForPosition records the view for a position, replacing any earlier one, and
 * onTouchEvent consumes touches without paging while swipeEnabled is false.
 */
package com.solmetec.mkzhd.common.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class MkzViewPager extends ViewPager{
    private int lastPosition = 0;
    /**
     * The LinkedHashMap keeps positions in first-insertion order; a repeated position gets its new
     * view but keeps its place.
     */
    private HashMap<Integer, View> viewsByPosition = new LinkedHashMap<>();

    private boolean swipeEnabled = true;

    private boolean needMeasure = true;


    public MkzViewPager(Context context) {
        super(context);
    }

    public MkzViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNeedMeasure(boolean needMeasure) {
        this.needMeasure = needMeasure;
    }

    /**
     * 内部使用,将子布局与对应的position记录到map
     * @param view
     * @param position
     */
    public void setObjectForPosition(View view,int position){
       viewsByPosition.put(position,view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true consumes the event, so the pager neither pages nor passes the touch on.
        if (!swipeEnabled){
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
