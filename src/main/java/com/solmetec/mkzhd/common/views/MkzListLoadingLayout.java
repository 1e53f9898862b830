/*
 * Inflates a fixed list-loading layout into a vertical LinearLayout and keeps the frame animation
 * of its loading image running only while this layout is visible. All three constructors go
 * through initView, which starts the animation at once when the image's drawable is an
 * AnimationDrawable. setVisibility then restarts it for VISIBLE and stops it for any other value.
 */
package com.solmetec.mkzhd.common.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solmetec.mkzhd.R;

public class MkzListLoadingLayout extends LinearLayout {

    /**
     * Read by setVisibility, whose null checks cover calls made while this is still unassigned.
     */
    protected ImageView loadingView;


    public MkzListLoadingLayout(Context context) {
        super(context);
        initView(context);
    }

    public MkzListLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MkzListLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    protected void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.mkz_layout_list_load_default,this,true);
        setOrientation(VERTICAL);
        loadingView = (ImageView) findViewById(R.id.loading_view);
        // Only an AnimationDrawable can be started; any other drawable is shown as it is.
        if (loadingView.getDrawable() instanceof AnimationDrawable)
            ((AnimationDrawable) loadingView.getDrawable()).start();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any value other than VISIBLE, such as INVISIBLE or GONE, stops the animation, so a
        // hidden layout does not keep cycling frames.
        if (visibility == View.VISIBLE){
            if (loadingView != null){
                if (loadingView.getDrawable() instanceof AnimationDrawable){
                    ((AnimationDrawable) loadingView.getDrawable()).start();
                }
            }
        }else {
            if (loadingView != null) {
                if (loadingView.getDrawable() instanceof AnimationDrawable) {
                    ((AnimationDrawable) loadingView.getDrawable()).stop();
                }
            }
        }
    }
}
