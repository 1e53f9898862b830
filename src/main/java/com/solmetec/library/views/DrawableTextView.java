/*
 * Draws up to four drawables around centred text, each at an explicitly set size rather than
 * through the compound drawables. Three parallel arrays indexed by direction (0 left, 1 top, 2
 * right, 3 bottom) hold the drawables and their pixel sizes; the constructor fills them from XML
 * attributes and the two setters replace them and post a redraw. onDraw first translates the
 * canvas to make room, lets the superclass draw the text, and then places each drawable against
 * the centre of the padded content area and half the text's width or line height.
 */
package com.solmetec.library.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.solmetec.library.R;

/**
 * 自定义四个方向的Drawable
 */
public class DrawableTextView extends AppCompatTextView {
    //四个方向的Drawable
    private Drawable[] drawables = new Drawable[4];
    //Drawable的宽度
    private int[] drawableWidths = new int[4];
    //Drawable的高度
    private int[] drawableHeights = new int[4];

    public DrawableTextView(Context context) {
        this(context, null);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Centre gravity is forced because onDraw places the drawables around the content centre,
        // assuming the text is drawn there too.
        setGravity(Gravity.CENTER);

        // A missing size attribute defaults to 0, so a drawable given in XML without a width and
        // height gets empty bounds.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView);
        drawables[0] = a.getDrawable(R.styleable.DrawableTextView_leftDrawable);
        drawables[1] = a.getDrawable(R.styleable.DrawableTextView_topDrawable);
        drawables[2] = a.getDrawable(R.styleable.DrawableTextView_rightDrawable);
        drawables[3] = a.getDrawable(R.styleable.DrawableTextView_bottomDrawable);

        drawableWidths[0] = a.getDimensionPixelSize(R.styleable.DrawableTextView_leftDrawableWidth, 0);
        drawableWidths[1] = a.getDimensionPixelSize(R.styleable.DrawableTextView_topDrawableWidth, 0);
        drawableWidths[2] = a.getDimensionPixelSize(R.styleable.DrawableTextView_rightDrawableWidth, 0);
        drawableWidths[3] = a.getDimensionPixelSize(R.styleable.DrawableTextView_bottomDrawableWidth, 0);

        drawableHeights[0] = a.getDimensionPixelSize(R.styleable.DrawableTextView_leftDrawableHeight, 0);
        drawableHeights[1] = a.getDimensionPixelSize(R.styleable.DrawableTextView_topDrawableHeight, 0);
        drawableHeights[2] = a.getDimensionPixelSize(R.styleable.DrawableTextView_rightDrawableHeight, 0);
        drawableHeights[3] = a.getDimensionPixelSize(R.styleable.DrawableTextView_bottomDrawableHeight, 0);

        // The TypedArray is recycled only after all twelve values have been read.
        a.recycle();
    }

    /**
     * 设置单个drawable
     *
     * @param direction 0-left，1-top，2-right，3-bottom
     */
    public void setDrawable(int direction, Drawable drawable, int width, int height) {
        // Direction must be 0 to 3, or the array write throws ArrayIndexOutOfBoundsException.
        // postInvalidate lets this be called from a thread other than the UI thread.
        drawables[direction] = drawable;
        drawableWidths[direction] = width;
        drawableHeights[direction] = height;
        postInvalidate();
    }

    /**
     * 设置四个drawables
     */
    public void setDrawables(Drawable[] drawables, int[] drawableWidths, int[] drawableHeights) {
        // A null array, or one with fewer than four entries, makes the whole call a no-op; entries
        // past index 3 are ignored.
        if (drawables == null || drawables.length < 4)
            return;
        if (drawableWidths == null || drawableWidths.length < 4)
            return;
        if (drawableHeights == null || drawableHeights.length < 4)
            return;
        // The caller's arrays are stored as they are, so later changes the caller makes to them
        // show up on the next draw.
        this.drawables = drawables;
        this.drawableWidths = drawableWidths;
        this.drawableHeights = drawableHeights;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int drawablePadding = getCompoundDrawablePadding();
        // The translation stays in effect for the rest of onDraw, so the drawable bounds below are
        // in the shifted coordinates.
        offsetCanvasForDrawables(canvas, drawablePadding);
        super.onDraw(canvas);

        // Content-area centre, computed in int before widening: width 200, left padding 10, right
        // padding 30 gives (200 + 10 - 30) / 2 = 90.
        float centerX = (this.getWidth() + this.getPaddingLeft() - this.getPaddingRight()) / 2;
        float centerY = (this.getHeight() + this.getPaddingTop() - this.getPaddingBottom()) / 2;
        //文字的宽度
        String textStr = getText().toString().isEmpty() ? (this.getHint() == null ? "" : this.getHint().toString()) : this.getText().toString();
        // This holds half the text width, the distance from the centre to either text edge;
        // textHeight below is likewise half the line height.
        float textWidth = getPaint().measureText(textStr) / 2;
        //文字的行高
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        float textHeight = (fm.descent - fm.ascent) / 2;

        //Left Drawable
        if (drawables[0] != null) {
            // Example: centre 90, padding 8, half text width 40, drawable width 24 gives a left
            // edge of 90 - 8 - 40 - 24 = 18, so the drawable ends 8 px before the text.
            int drawableLeft = (int) (centerX - drawablePadding - textWidth - drawableWidths[0]);
            int drawableTop = (int) (centerY - drawableHeights[0] / 2);
            drawables[0].setBounds(
                    drawableLeft,
                    drawableTop,
                    drawableLeft + drawableWidths[0],
                    drawableTop + drawableHeights[0]
            );
            canvas.save();
            drawables[0].draw(canvas);
            canvas.restore();
        }

        //Right Drawable
        if (drawables[2] != null) {
            // With the same numbers the right drawable starts at 90 + 40 + 8 = 138, one padding
            // past the text's right edge.
            int drawableLeft = (int) (centerX + textWidth + drawablePadding);
            int drawableTop = (int) (centerY - drawableHeights[2] / 2);
            drawables[2].setBounds(
                    drawableLeft,
                    drawableTop,
                    drawableLeft + drawableWidths[2],
                    drawableTop + drawableHeights[2]
            );
            canvas.save();
            drawables[2].draw(canvas);
            canvas.restore();
        }

        //Top Drawable
        if (drawables[1] != null) {
            int drawableLeft = (int) (centerX - drawableWidths[1] / 2);
            // This value is the drawable's bottom edge, one padding above the text's top; its
            // bounds extend upward by its height.
            int drawableTop = (int) (centerY - textHeight - drawablePadding);
            drawables[1].setBounds(
                    drawableLeft,
                    drawableTop - drawableHeights[1],
                    drawableLeft + drawableWidths[1],
                    drawableTop
            );
            canvas.save();
            drawables[1].draw(canvas);
            canvas.restore();
        }

        //Bottom Drawable
        if (drawables[3] != null) {
            int drawableLeft = (int) (centerX - drawableWidths[3] / 2);
            // The bottom drawable's top edge sits one padding below the text's bottom.
            int drawableTop = (int) (centerY + textHeight + drawablePadding);
            drawables[3].setBounds(
                    drawableLeft,
                    drawableTop,
                    drawableLeft + drawableWidths[3],
                    drawableTop + drawableHeights[3]
            );
            canvas.save();
            drawables[3].draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Example: left 24 and right 16 shifts by (24 - 16) / 2 = 4; only a left drawable of 24 with
     * padding 8 shifts right by 16; only a right drawable of 16 shifts left by (16 + 8) / 2 = 12.
     */
    private void offsetCanvasForDrawables(Canvas canvas, int padding) {
        int offsetX = 0, offsetY = 0;
        if (drawables[0] != null && drawables[2] != null) {
            offsetX = (drawableWidths[0] - drawableWidths[2]) / 2;
        } else if (drawables[0] != null) {
            offsetX = (drawableWidths[0] + padding) / 2;
        } else if (drawables[2] != null) {
            offsetX = -(drawableWidths[2] + padding) / 2;
        }

        if (drawables[1] != null && drawables[3] != null) {
            offsetY = (drawableHeights[1] - drawableHeights[3]) / 2;
        } else if (drawables[1] != null) {
            // With only a top drawable the text moves down by half of the drawable height plus
            // padding, leaving room above it.
            offsetY = (drawableHeights[1] + padding) / 2;
        } else if (drawables[3] != null) {
            offsetY = -(drawableHeights[3] - padding) / 2;
        }
        canvas.translate(offsetX, offsetY);
    }

}
