/*
 * Extends RecyclerView so that, once setParent has supplied an enclosing ViewGroup, a move gesture
 * stops that parent from intercepting touches, while every other action hands interception back to
 * it; without a parent it behaves as a plain RecyclerView.
 */
package com.solmetec.mkzhd;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class InterceptParentRecyclerView extends RecyclerView {

    public InterceptParentRecyclerView(Context context){
        super(context);
    }

    public InterceptParentRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptParentRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    private ViewGroup parent;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (parent!=null){
            // This runs on every intercept check, so a down or up resets the parent to normal
            // before the next move blocks it again.
            if (e.getAction() == MotionEvent.ACTION_MOVE) {
                parent.requestDisallowInterceptTouchEvent(true);
            } else {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    public void setParent(ViewGroup parent) {
        this.parent = parent;
    }
}
