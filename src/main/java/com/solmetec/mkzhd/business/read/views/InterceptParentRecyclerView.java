/*
 * RecyclerView that, once setParent has supplied a parent ViewGroup, tells that parent not to
 * intercept touches during a move. Drags therefore stay with this list instead of an enclosing
 * scrolling container. Without setParent it behaves like a plain RecyclerView.
 */
package com.solmetec.mkzhd.business.read.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * 可禁止父容器拦截事件的RecyclerView
 */
public class InterceptParentRecyclerView extends RecyclerView {

    private ViewGroup parentView;

    public InterceptParentRecyclerView(Context context) {
        super(context);
    }

    public InterceptParentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptParentRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // parentView stays null until setParent is called, and then no request is sent.
        if(parentView != null){
            // Every ACTION_MOVE blocks parent interception. Any other action value, such as down,
            // up or cancel, lifts the block, so it does not outlast the gesture.
            if(ev.getAction() == MotionEvent.ACTION_MOVE){
                parentView.requestDisallowInterceptTouchEvent(true);
            }else{
                parentView.requestDisallowInterceptTouchEvent(false);
            }
        }
        // The request only affects the parent; this view's own interception still follows
        // RecyclerView's logic.
        return super.onInterceptTouchEvent(ev);
    }

    public void setParent(ViewGroup parentView){this.parentView = parentView;}
}
