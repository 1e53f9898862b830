/*
 * Base detail fragment that stacks four state layouts in one FrameLayout and shows one at a time.
 * onCreateView inflates the frame, builds the content view from the abstract createContentView
 * plus default progress, empty and error layouts, and adds all four. onViewCreated then switches
 * to the loading state. Subclasses decide when to call showStateView, and tapping the error layout
 * switches back to loading before calling onRetry.
 */
package com.solmetec.library.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solmetec.library.R;

/**
 * 一般显示详情的Fragment
 *
 */

public abstract class BaseDetailFragment extends BaseRxFragment {

    /**
     * Saved in onCreateView before any create*View call, since the default factories inflate with
     * it.
     */
    protected LayoutInflater layoutInflater;

    protected FrameLayout contentLayout;

    /*
    显示数据的内容布局
     */
    protected View emptyView;
    /*
    全屏加载布局
     */
    protected View progressView;
    /*
     全屏空白布局
     */
    protected View errorView;
    /*
     全屏加载错误布局，点击后重新加载
     */
    protected View listProgressView;

    /*
     显示要展示的数据View
     */
    protected abstract View createContentView(ViewGroup parent);


    /**
     * Default empty layout; onCreateView stores its result in errorView, which state 3 shows.
     */
    protected View createEmptyView(ViewGroup parent) {
        return layoutInflater.inflate(R.layout.mkz_layout_empty_default, parent, false);
    }

    /**
     * Default error layout, stored in listProgressView and shown by state 4; a tap shows the
     * loading state first so progress is visible while onRetry runs.
     */
    protected View createErrorView(ViewGroup parent) {
        View errorView = layoutInflater.inflate(R.layout.mkz_layout_error_default, parent, false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStateView(2);
                onRetry();
            }
        });
        return errorView;
    }

    protected View createProgressView(ViewGroup parent) {
        return layoutInflater.inflate(R.layout.mkz_layout_list_progress_default, parent, false);
    }

    /**
     * 1: 内容, 2: 加载中, 3: 空白, 4: 加载错误
     */
    protected void showStateView(int state) {
        // Each case makes one of the four stacked views visible and hides the rest with GONE. Go
        // by what the fields hold: emptyView holds the content view, errorView the empty layout
        // and listProgressView the error layout. Any other value changes nothing.
        switch (state) {
            case 1:
                emptyView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                listProgressView.setVisibility(View.GONE);
                break;
            case 2:
                emptyView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                listProgressView.setVisibility(View.GONE);
                break;
            case 3:
                emptyView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                listProgressView.setVisibility(View.GONE);
                break;
            case 4:
                emptyView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                listProgressView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each view is inflated with contentLayout as parent only for layout params and then
        // attached with addView, so later views stack above earlier ones in the FrameLayout.
        View rootView = inflater.inflate(R.layout.mkz_fragment_base_detail, container, false);
        layoutInflater = inflater;
        contentLayout = (FrameLayout) rootView.findViewById(R.id.content);
        emptyView = createContentView(contentLayout);
        progressView = createProgressView(contentLayout);
        errorView = createEmptyView(contentLayout);
        listProgressView = createErrorView(contentLayout);
        contentLayout.addView(emptyView);
        contentLayout.addView(progressView);
        contentLayout.addView(errorView);
        contentLayout.addView(listProgressView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All four views are visible after addView, so loading is selected here to hide the others
        // before any data arrives.
        showStateView(2);
    }

    protected abstract void onRetry();
}
