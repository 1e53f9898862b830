/*
 * Fragment base that stacks four alternative views (content, progress, empty and error) in one
 * FrameLayout and shows exactly one at a time. onCreateView inflates the outer layout, asks the
 * create methods for each view and adds them to the container, and onViewCreated then switches to
 * the progress view. Subclasses supply the content view and onRetry, and call showState with 1 for
 * content, 2 for progress, 3 for empty or 4 for error.
 */
package com.umeng.umzid.cache;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class LoadingStateFragment extends LifecycleFragment {
    protected LayoutInflater inflater;
    protected FrameLayout stateContainer;
    protected View contentView;
    protected View progressView;
    protected View emptyView;
    protected View errorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.solmetec.library.R.layout.mkz_fragment_base_detail, container, false);
        // The inflater is stored before the create calls because the default createEmptyView,
        // createProgressView and createErrorView inflate through this field.
        this.inflater = inflater;
        stateContainer = (FrameLayout) view.findViewById(com.solmetec.library.R.id.content);
        contentView = createContentView(stateContainer);
        progressView = createProgressView(stateContainer);
        emptyView = createEmptyView(stateContainer);
        errorView = createErrorView(stateContainer);

        // All four views are added once, and afterwards only their visibility changes; in a
        // FrameLayout, later children draw on top of earlier ones.
        stateContainer.addView(contentView);
        stateContainer.addView(progressView);
        stateContainer.addView(emptyView);
        stateContainer.addView(errorView);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showState(2);
    }

    /**
     * Each case sets one view VISIBLE and the other three GONE; any other value leaves visibility
     * unchanged.
     */
    protected void showState(int state){
        switch (state){
            case 1:
                contentView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                break;
            case 2:
                contentView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                break;
            case 3:
                contentView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                break;
            case 4:
                contentView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                break;
        }
    }

    protected View createEmptyView(ViewGroup container){
        return inflater.inflate(com.solmetec.library.R.layout.mkz_layout_empty_default, container, false);
    }

    protected View createProgressView(ViewGroup container){
        return inflater.inflate(com.solmetec.library.R.layout.mkz_layout_list_progress_default, container, false);
    }

    protected View createErrorView(ViewGroup container){
        View view = inflater.inflate(com.solmetec.library.R.layout.mkz_layout_error_default, container, false);
        // Tapping anywhere on the error view switches back to progress before onRetry runs, so a
        // retry that fails can call showState(4) again.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showState(2);
                onRetry();
            }
        });
        return view;
    }

    protected abstract View createContentView(ViewGroup container);
    protected abstract void onRetry();
}
