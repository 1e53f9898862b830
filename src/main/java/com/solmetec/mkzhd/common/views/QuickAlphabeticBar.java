/*
 * Vertical index bar that draws a list of strings from top to bottom and reports which one is
 * under the finger. Nothing is measured, drawn or reported until setAlphas supplies the strings.
 * onMeasure derives the total height, letter spacing and text size from whichever are still unset;
 * onDraw places each string from those values and paints a rounded translucent background while
 * touched; onTouchEvent maps the touch y to an index for the listener. Once letterSpacing is
 * positive it is kept across later measure passes.
 */
package com.solmetec.mkzhd.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solmetec.mkzhd.common.utils.DensityUtils;

/**
 * 字母快速索引
 */
public class QuickAlphabeticBar extends View {

    /**
     * Set on down and cleared on up; onDraw paints the background only while it is true.
     */
    private boolean touching = false;
    private boolean touchable = true;
    private OnTouchingLetterChangedListener listener;
    private String[] letters;
    private Paint textPaint;
    private float textSize = 0f;
    private float letterSpacing = 0f;
    private int totalHeight;
    /**
     * Divisor for the automatic spacing when the height is fixed; it defaults to 26 and does not
     * follow letters.length.
     */
    private int letterCount = 26;
    private Paint backgroundPaint = null;
    /**
     * Built from the view size at the first touched draw and reused, so it keeps that size
     * afterwards.
     */
    private Path backgroundPath = null;
    private PathEffect backgroundEffect = null;

    public QuickAlphabeticBar(Context context) {
        super(context);
        initPaints();
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints(){
        textPaint = new Paint();
        textPaint.setColor(Color.rgb(0x77, 0x77, 0x77));
        textPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.parseColor("#40000000"));
        // Rounds the corners of the background path with a 10 px radius.
        backgroundEffect =  new CornerPathEffect(10f);
    }

    private Path createBackgroundPath(){
        int w = getWidth();
        int h = getHeight();
        Path path = new Path();
        path.moveTo(0f, 0f);
        path.lineTo(w, 0f);
        path.lineTo(w, h);
        path.lineTo(0f, h);
        // Repeating the top edge makes the start point a joint too, so the corner effect rounds
        // all four corners.
        path.lineTo(0f, 0f);
        path.lineTo(w, 0f);
        return path;
    }

    /**
     * 设置字母大小
     * @param textSize 以dp为单位的字母大小
     */
    public void setTextSize(float textSize) {
        // Stored in pixels; later measure passes may replace it with a size derived from the
        // spacing.
        this.textSize = DensityUtils.dp2px(getContext(), textSize);
        invalidate();
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters == null) {
            return;
        }

        int width = getWidth();
        if (touching) {
            if (backgroundPath == null){
                backgroundPath = createBackgroundPath();
            }
            backgroundPaint.setPathEffect(backgroundEffect);
            canvas.drawPath(backgroundPath,backgroundPaint);
        }
        float letterHeight = 0f;
        if (letters.length > 0){
            // Space left for each entry after the spacing: height 520, spacing 20 and 13 entries
            // give (520 - 260) / 13 = 20.
            letterHeight = (totalHeight - letterSpacing * letters.length) / letters.length;
        }
        for (int i = 0; i < letters.length; i++) {

            // Centres each entry by its measured text width; width / 2 is integer division.
            float posX = width / 2 - textPaint.measureText(letters[i]) / 2;
            // Baseline of entry i: in the example above entry 0 sits at 20 and entry 1 at 60, each
            // drawn a tenth of the spacing higher.
            float posY = letterSpacing * (i + 1) + letterHeight * i;
            canvas.drawText(letters[i], posX, posY - letterSpacing * 0.1f, textPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (letters == null) {
            return;
        }
        int parentWidth = getMeasuredWidth();
        // AT_MOST usually comes from a wrap_content height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            if (letters != null) {

                // the view's height is WRAP_CONTENT
                totalHeight = (int) (textSize * letters.length * 1.5f);
                // derive the letter spacing from the text size when none is set yet
                if (letterSpacing <= 0f) {
                    // The text size becomes the spacing and the text shrinks to 80 percent: 20 px
                    // gives spacing 20 and text 16, and the height was 20 x 26 x 1.5 = 780 for 26
                    // entries; later passes compute it from 16.
                    letterSpacing = textSize;
                    textSize = letterSpacing * 0.8f;

                }
                setMeasuredDimension(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));
            }
        } else {
            // the view`s height is a special size or match_parent
            totalHeight = getMeasuredHeight();

            // set the space between two letters automatically, when none is set yet
            if (letterSpacing <= 0f) {
                // A 520 px height with letterCount 26 gives spacing 20 and then text size 16.
                letterSpacing = totalHeight / (float) letterCount;
            }

            // set the text size automatically, when none is set
            if (textSize <= 0f) {
                textSize = letterSpacing * 0.8f;
            }


        }
        // Also the size onDraw measures and draws with.
        textPaint.setTextSize(textSize);
        for (String letter : letters) {
            // Checks each entry's width at this text size against the measured width, stopping at
            // the first one that does not fit.
            if (parentWidth < textPaint.measureText(letter)) {
                setMeasuredDimension(MeasureSpec.makeMeasureSpec((int) textPaint.measureText(letter), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters == null) {
            // Without entries touches are still consumed.
            return true;
        }

        final int action = event.getAction();
        final float y = event.getY();
        final OnTouchingLetterChangedListener listener = QuickAlphabeticBar.this.listener;
        // Index from the touch position: height 520 with 26 entries puts y 130 at index 6; a y
        // just above the top truncates to 0, and indices outside the range are dropped by the
        // checks below.
        final int c = (int) ((y / getHeight()) * letters.length);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Set even when not touchable, so the background still appears.
                touching = true;
                if (listener != null && touchable) {
                    if (c >= 0 && c < letters.length) {
                        listener.onTouchingLetterChanged(c);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Reported on every move, also when the index has not changed.
                if (listener != null && touchable && c >= 0 && c < letters.length) {
                    listener.onTouchingLetterChanged(c);
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                // Release is reported wherever the finger is lifted.
                if (listener != null && touchable) {
                    listener.onTouchingLetterReleased();
                }
                break;
            default:
                break;
        }
        // Redraws so the background follows the touching state.
        invalidate();
        return true;
    }

    /**
     * 设置索引内容
     * @param letters 索引内容
     */
    public void setAlphas(String[] letters) {
        this.letters = letters;
        invalidate();
        requestLayout();
    }

    /**
     * 设置字母颜色
     * @param colorLetter 字母颜色
     * @param numberLetter 数量
     */
    public void setTextSizeAndColor(int colorLetter, int numberLetter) {
        textPaint.setColor(colorLetter);
        // letterCount matters only for a fixed height and only while letterSpacing is still unset;
        // no new layout is requested here.
        this.letterCount = numberLetter;
    }

    /**
     * 设置可否点击
     * @param touchable boolean
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(int which);

        void onTouchingLetterReleased();
    }
}
