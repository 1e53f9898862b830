/*
 * Lays children left to right in rows that wrap at the available width; within a row each child
 * overlaps its left neighbour by horizontalSpacing, and rows are verticalSpacing apart. onMeasure
 * runs the row breaking to find the wrapped content size, used unless a dimension is EXACTLY, and
 * onLayout repeats it to place the children. Both passes cast child params to MarginLayoutParams,
 * which the generateLayoutParams overrides always supply.
 */
package com.solmetec.mkzhd.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.solmetec.mkzhd.R;

/**
 * 堆叠布局
 */

public class PileLayout extends ViewGroup {
    protected float verticalSpacing;
    protected float horizontalSpacing;

    public PileLayout(Context context) {
        this(context, null, 0);
    }

    public PileLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PileLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PileLayout);
        // Attribute index 0 is the row gap, 4 dp by default; index 1 is the overlap, 10 dp by
        // default.
        verticalSpacing = a.getDimension(0, dipToPixels(4));
        horizontalSpacing = a.getDimension(1, dipToPixels(10));
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set here is overwritten by setMeasuredDimension at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int layoutWidth = 0;
        int layoutHeight = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int lineChildCount = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                // A gone last child still closes the open row so that row's height is counted.
                if (i == childCount - 1) {
                    layoutWidth = Math.max(layoutWidth, lineWidth);
                    layoutHeight += lineHeight;
                }
                continue;
            }

            // Each child is measured against this layout's own specs with no space marked as used.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);

            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // children overlap by horizontalSpacing
            float tempLineWidth = lineWidth + childWidth - (lineChildCount > 0 ? horizontalSpacing : 0);
            // With 300 px free and children 100 px wide overlapping by 10, the row grows to 100,
            // 190 and 280; a fourth child would give 370 and starts a new row.
            if (tempLineWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
                layoutWidth = Math.max(layoutWidth, lineWidth);
                // Compound assignment truncates the float sum back to int.
                layoutHeight += lineHeight + verticalSpacing;
                lineHeight = 0;
                // A new row starts with the child's full width and no overlap.
                tempLineWidth = childWidth;
                lineChildCount = 0;
            }

            lineWidth = (int) tempLineWidth;
            lineHeight = Math.max(lineHeight, childHeight);

            // The last child closes the final row.
            if (i == childCount - 1) {
                layoutWidth = Math.max(lineWidth, layoutWidth);
                layoutHeight += lineHeight;
            }

            lineChildCount++;
        }

        // EXACTLY keeps the spec size; AT_MOST and UNSPECIFIED use the content size plus padding.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : getPaddingLeft() + layoutWidth + getPaddingRight(), heightMode == MeasureSpec.EXACTLY ? heightSize : getPaddingTop() + layoutHeight + getPaddingBottom());

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int leftOffset = getPaddingLeft();
        int topOffset = getPaddingTop();
        int childLineMaxHeight = 0;
        int lineChildCount = 0;

        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            childWidth += lp.leftMargin;
            childWidth += lp.rightMargin;

            // Same break as in onMeasure: at 300 px with 100 px children and a 10 px overlap the
            // starts are 0, 90 and 180, and a fourth child at 270 would end at 370, so it moves to
            // the next row.
            if (leftOffset + childWidth + getPaddingRight() > width) {
                leftOffset = getPaddingLeft();
                // Compound assignment truncates the added float spacing to int.
                topOffset += childLineMaxHeight + verticalSpacing;
                childLineMaxHeight = 0;
                lineChildCount = 0;
            }

            child.layout(lp.leftMargin + leftOffset, lp.topMargin + topOffset, leftOffset + lp.leftMargin + child.getMeasuredWidth(), topOffset + lp.topMargin + child.getMeasuredHeight());
            leftOffset += childWidth;
            childHeight = childHeight + lp.topMargin + lp.bottomMargin;
            childLineMaxHeight = Math.max(childLineMaxHeight, childHeight);
            // Pulls the next start back by horizontalSpacing to create the overlap, truncating to
            // int; the step is skipped when the row count equals the total child count minus one,
            // as with a single child.
            leftOffset = lineChildCount != childCount - 1 ? (int) (leftOffset - horizontalSpacing) : leftOffset;

            lineChildCount++;
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Margins written in layout XML are read into MarginLayoutParams.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Wrapping params of any other type keeps the MarginLayoutParams casts in both passes
        // valid.
        return new MarginLayoutParams(p);
    }


    /**
     * Converts using the display density: 4 dp at density 2 gives 8 px.
     */
    public float dipToPixels(float dipValue) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }
}
