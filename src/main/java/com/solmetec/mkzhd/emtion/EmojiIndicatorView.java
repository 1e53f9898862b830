/*
 * Draws a row of small points, one per emotion page, and moves the highlighted look between them
 * as pages change. setPointCount must run first, because it builds both the points and the list
 * that updateSelectedPoint indexes into. Point size and spacing are given in dp and converted to
 * pixels once, in the constructor.
 */
package com.solmetec.mkzhd.emtion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.common.utils.DensityUtils;

import java.util.ArrayList;

/**
 * <pre>
 * 表情控件小圆点指示器
 * </pre>
 */

public class EmojiIndicatorView extends LinearLayout {
    private Context context;

    private ArrayList<View>   pointViews;
    private int               pointSizeDp     = 6;
    private int               pointMarginDp   = 15;
    private int               pointSizePx;
    private int               pointMarginPx;

    public EmojiIndicatorView(Context context) {
        this(context, null);
    }

    public EmojiIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.pointSizePx = DensityUtils.dpToPx(context, pointSizeDp);
        this.pointMarginPx = DensityUtils.dpToPx(context, pointMarginDp);
    }

    /**
     * 动态加入小点.
     *
     * @param count 点的数目和页面数一致
     */
    public void setPointCount(int count) {
        // Rebuilds from scratch, clearing both the list and the layout, so calling it again with a
        // new page count leaves no stale points.
        pointViews = new ArrayList<>();
        removeAllViews();
        for (int i = 0; i < count; i++) {
            //生成View添加到LinearLayout中
            View pointView = new View(context);
            LinearLayout.LayoutParams params = new LayoutParams(pointSizePx, pointSizePx);
            // Every point but the first gets a left margin, so spacing falls only between points.
            if (i != 0) {
                params.leftMargin = pointMarginPx;
            }
            // 初始化系列view
            pointView.setLayoutParams(params);

            // The first point starts selected, in step with a pager that opens on page 0.
            if (i == 0) {
                pointView.setBackgroundResource(R.drawable.shape_bg_indicator_point_select);
            } else {
                pointView.setBackgroundResource(R.drawable.shape_bg_indicator_point_nomal);
            }

            pointViews.add(pointView);
            addView(pointView);
        }
    }

    /**
     * 刷新选中状态的点.
     */
    public void updateSelectedPoint(int oldPosition, int newPosition) {
        // Negative positions fall back to point 0. Both indices must be below the count last
        // passed to setPointCount, or the list lookup throws.
        if (oldPosition < 0 || newPosition < 0) {
            newPosition = 0;
            oldPosition = 0;
        }

        if (newPosition == oldPosition) {
            newPosition = 0;
            oldPosition = 0;
        }
        View oldPointView = pointViews.get(oldPosition);
        View newPointView = pointViews.get(newPosition);
        // The new point is drawn selected before the old one is reset to the normal look.
        newPointView.setBackgroundResource(R.drawable.shape_bg_indicator_point_select);
        oldPointView.setBackgroundResource(R.drawable.shape_bg_indicator_point_nomal);
    }
}
