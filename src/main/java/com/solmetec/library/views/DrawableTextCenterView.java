/*
 * Draws a text view's content shifted sideways so that the text and a left or right compound
 * drawable sit centred together as one block. onDraw measures the text with the view's own paint,
 * adds the drawable's intrinsic width and the compound padding, and translates the canvas by half
 * the leftover width before the superclass draws.
 */
package com.solmetec.library.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 使内容居中 的 textview ，自动根据textview里和Drawable判断位置
 */
public class DrawableTextCenterView extends AppCompatTextView {
    public DrawableTextCenterView(Context context) {
        this(context, null);
    }

    public DrawableTextCenterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableTextCenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();

        int drawablePaddingLeft = getPaddingLeft();
        int drawablePaddingRight = getPaddingRight();
        if (drawables != null) {
             //根据是否有图标判断中线位置
            if (drawables[0] != null) {
                // The whole text is measured as a single line, so for wrapped or multi-line text
                // the block width is overstated.
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = 0;
                drawableWidth = drawables[0].getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // Example: view width 300, text 100, drawable 24, padding 8 gives a block of 132,
                // so the canvas moves (300 - 132) / 2 = 84 px to the right.
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
            if (drawables[2] != null) {
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = 0;
                drawableWidth = drawables[2].getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // This shift is negative: the same numbers give (132 - 300) / 2 = -84. With
                // drawables on both sides the two shifts add up to half the width difference,
                // which is zero when both are equally wide.
                canvas.translate((bodyWidth - getWidth()) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }
}
