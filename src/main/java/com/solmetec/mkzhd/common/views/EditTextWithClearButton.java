/*
 * Adds a clear (×) control to a text field by swapping the right compound drawable. init remembers
 * whatever right drawable the layout set. updateClearButton, re-run on every text and focus
 * change, switches between that drawable and the code-drawn ClearDrawable. onTouchEvent first
 * offers each touch to an optional outside listener, then clears the text when a finger lifts over
 * the × area. onKeyPreIme reports back-key releases before the input method handles them.
 */
package com.solmetec.mkzhd.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

/** EditText with a × button on the right, shown while it is focused and has text; a tap on it clears the text. */
public class EditTextWithClearButton extends AppCompatEditText {

    /** Told when the back key closes the soft keyboard while this field has it. */
    public interface OnKeyBoardHideListener {
        void onKeyBoardHide(int keyCode, KeyEvent event);
    }

    /** The × drawable; callers read its intrinsic width to test for touches on it. */
    public Drawable clearDrawable;
    /**
     * The layout's own right drawable, put back whenever the × hides; may be null.
     */
    private Drawable originalRightDrawable;
    private OnTouchListener mtOnTouchListener;
    private OnKeyBoardHideListener keyBoardHideListener;

    public EditTextWithClearButton(Context context) {
        super(context);
        init();
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithClearButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Index 2 of getCompoundDrawables is the right drawable; it is read before the × is
        // installed, so it is the layout's own one.
        originalRightDrawable = getCompoundDrawables()[2];
        // 16dp converted to pixels; e.g. density 3 gives 48 px.
        int size = Math.round(16 * getResources().getDisplayMetrics().density);
        clearDrawable = new ClearDrawable(size);
        // setCompoundDrawables uses the bounds already set on a drawable, so without these bounds
        // the × would have no size.
        clearDrawable.setBounds(0, 0, size, size);
        updateClearButton();
    }

    /** Touch listener consulted before the field's own handling; returning true consumes the touch (no focus, no clearing). */
    public void setMtOnTouchListener(OnTouchListener listener) {
        this.mtOnTouchListener = listener;
    }

    public void setOnKeyBoardHideListener(OnKeyBoardHideListener listener) {
        this.keyBoardHideListener = listener;
    }

    /** Shows the × when the field has focus and text, hides it otherwise. */
    public void updateClearButton() {
        setClearVisible(isFocused() && length() > 0);
    }

    public void hideClearDrawable() {
        setClearVisible(false);
    }

    private void setClearVisible(boolean visible) {
        // onTextChanged and onFocusChanged can run from the superclass constructor before init has
        // built the drawable; this guard keeps those early calls harmless.
        if (clearDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = visible ? clearDrawable : originalRightDrawable;
        // The identity comparison skips setCompoundDrawables when nothing changes, so each
        // keystroke does not trigger a new layout.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    private boolean isClearShown() {
        // The identity check on the right slot tells whether the × or the original drawable is
        // showing.
        return clearDrawable != null && getCompoundDrawables()[2] == clearDrawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mtOnTouchListener != null && mtOnTouchListener.onTouch(this, event)) {
            return true;
        }
        // The hit area is a strip running inward from the right padding edge by the drawable's
        // width, over the full height; e.g. width 500, right padding 20 and a 48 px × give x >
        // 432.
        if (event.getAction() == MotionEvent.ACTION_UP && isClearShown()
                && event.getX() > getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
            // Clearing fires onTextChanged, which hides the ×; the touch still goes on to the
            // superclass.
            setText("");
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearButton();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of the back key is reported, so one press gives one call; the event is
        // not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && keyBoardHideListener != null) {
            keyBoardHideListener.onKeyBoardHide(keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /** Grey disc with a white ×, drawn in code. */
    private static final class ClearDrawable extends Drawable {

        private final int size;
        private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ClearDrawable(int size) {
            this.size = size;
            discPaint.setColor(0xFFBBBBBB);
            crossPaint.setColor(0xFFFFFFFF);
            crossPaint.setStyle(Paint.Style.STROKE);
            crossPaint.setStrokeCap(Paint.Cap.ROUND);
            // The stroke is a tenth of the size, at least 1 px; 48 px gives 4.8 px.
            crossPaint.setStrokeWidth(Math.max(1f, size / 10f));
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            // Taking the radius from the smaller side keeps the disc round when the bounds are not
            // square.
            float r = Math.min(b.width(), b.height()) / 2f;
            canvas.drawCircle(cx, cy, r, discPaint);
            // Each diagonal runs from -arm to +arm on both axes, so the cross stays well inside
            // the disc.
            float arm = r * 0.4f;
            canvas.drawLine(cx - arm, cy - arm, cx + arm, cy + arm, crossPaint);
            canvas.drawLine(cx - arm, cy + arm, cx + arm, cy - arm, crossPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            discPaint.setAlpha(alpha);
            crossPaint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            discPaint.setColorFilter(colorFilter);
            crossPaint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT because the corners outside the disc are transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
