/*
 * Wraps a MkzLoadingView in a centred vertical layout inflated from a fixed resource and ties that
 * view's loading animation to this layout's visibility. The constructors call initView, which
 * finds the inner view by id. setVisibility starts the animation on VISIBLE and stops it
 * otherwise, and getMkzLoadingView hands out the inner view, for example so its progress can be
 * set.
 */
package com.solmetec.mkzhd.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solmetec.mkzhd.R;

/**
 * 默认样式加载中view
 */

public class MkzLoadingLayout extends LinearLayout {

    private MkzLoadingView loadingView;

    public MkzLoadingLayout(Context context) {
        super(context);
        initView(context);
    }

    public MkzLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MkzLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.mkz_layout_load_default,this,true);
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        // The cast requires the element with this id in the inflated layout to be a
        // MkzLoadingView.
        loadingView = (MkzLoadingView) findViewById(R.id.loading_view);
    }

    public MkzLoadingView getMkzLoadingView() {
        return loadingView;
    }

    @Override
    public void setVisibility(int visibility) {
        // Only the inner view's animation follows this state; its own visibility is left
        // unchanged.
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            loadingView.startLoadingAnimation();
        }else {
            loadingView.stopLoadingAnimation();
        }
    }
}
