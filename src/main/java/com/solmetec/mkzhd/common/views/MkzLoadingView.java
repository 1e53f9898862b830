/*
 * Shows a frame animation and, once a maximum is set, a progress bar beneath it. initView inflates
 * the layout, hides the bar and loads the animation drawable once. setMaxProgress reveals the bar,
 * and setProgress or incrementProgress move it. The animation is attached to the image and started
 * on each start call, and stopped whenever this view is hidden, either through its own
 * setVisibility or from the enclosing MkzLoadingLayout.
 */
package com.solmetec.mkzhd.common.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.solmetec.mkzhd.R;

/**
 * 带有进度条的加载中view
 */

public class MkzLoadingView extends LinearLayout {

    private ImageView loadingImage;
    private ProgressBar progressBar;
    private AnimationDrawable loadingAnimation;



    public MkzLoadingView(Context context) {
        super(context);
        initView(context);
    }

    public MkzLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MkzLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.mkz_layout_anim_loading, this, true);
        loadingImage = (ImageView) findViewById(R.id.loading_image);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        // INVISIBLE rather than GONE keeps the bar's space reserved, so revealing it later does
        // not shift the image.
        progressBar.setVisibility(INVISIBLE);
        // The cast requires the resource to be an animation list; this single drawable instance is
        // reused by every start and stop.
        loadingAnimation = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.mkz_page_loading_animation);
    }

    public void setMaxProgress(int maxProgress) {
        // Zero passes this check; only negative values throw.
        if(maxProgress < 0){
            throw new IllegalArgumentException("max progress must be positive");
        }
        progressBar.setMax(maxProgress);
        progressBar.setVisibility(VISIBLE);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void incrementProgress() {
        // Builds on the bar's current value, including one set through setProgress: a progress of
        // 3 becomes 4. ProgressBar keeps the result within its maximum.
        int progress = progressBar.getProgress();
        progressBar.setProgress(++progress);
    }

    public void startLoadingAnimation() {
        // The image shows the animation only from the first start on, since initView does not
        // attach it.
        loadingImage.setImageDrawable(loadingAnimation);
        loadingAnimation.start();
    }

    public void stopLoadingAnimation() {
        // The drawable stays on the image, held on its current frame.
        loadingAnimation.stop();

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            startLoadingAnimation();
        }else {
            stopLoadingAnimation();
        }
    }
}
