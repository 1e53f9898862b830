/*
 * Horizontal row of star images that shows a rating and, unless set as an indicator, lets the user
 * change it by tapping or dragging. The constructor reads attributes, creates starCount stars and
 * paints them for the initial rating. onTouchEvent maps the touch x position to a rating, snaps it
 * to whole or half stars by step mode and passes it to setRating, which notifies the listener and
 * repaints through updateStars and resetEmptyStars. dispatchTouchEvent keeps the parent from
 * taking horizontal drags, and fullStarCount and lastRating link repainting to the bounce
 * animation of the last lit star.
 */
package com.solmetec.mkzhd.common.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.common.utils.DensityUtils;

public class MkzRatingBar extends LinearLayout {

    /**
     * Values of stepMode, read from attribute index 7; whole-star mode also makes the half
     * drawable the full one.
     */
    private static final int STEP_MODE_PER_STAR = 1;
    private static final int STEP_MODE_HALF_STAR = 2;

    private Context context;

    private Drawable emptyStarDrawable;
    private Drawable halfStarDrawable;
    private Drawable fullStarDrawable;

    /**
     * Filled by parseAttributes, which must run before createStarViews reads them.
     */
    private int starSize;
    private int starCount;
    private int starPadding;
    private float rating;
    /**
     * One more than the index of the last lit star; onTouchEvent bounces child fullStarCount - 1.
     */
    private int fullStarCount;
    private boolean clickable;

    private boolean halfStarShown;

    private int stepMode;

    /**
     * Rating after the previous move event, so a drag bounces a star only when it reaches a new
     * value.
     */
    private float lastRating;

    private OnStarChangeListener listener;

    public void setOnStarChangeListener(OnStarChangeListener listener){
        this.listener = listener;
    }

    /**
     * Used both as each star's top padding and as the bounce height, so a star has room to rise by
     * the same amount it is padded.
     */
    private int touchOffset;
    private int lastTouchX, lastTouchY;


    public MkzRatingBar(Context context) {
        this(context, null);
    }

    public MkzRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MkzRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(HORIZONTAL);

        parseAttributes(context, attrs);
        // Must be set before createStarViews, which uses it as padding.
        touchOffset = DensityUtils.dp2px(context, 5);
        // Stars must exist before updateStars, which indexes the children.
        createStarViews();
        updateStars();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int eventX = (int) ev.getX();
        int eventY = (int) ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the gesture from the start so a parent cannot intercept it.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int disX = eventX - lastTouchX;
                int disY = eventY - lastTouchY;
                // Horizontal movement keeps the gesture, vertical movement releases it so a
                // scrolling parent can take over; a move of 8 px across and 3 px down stays with
                // the bar.
                if (Math.abs(disX) > Math.abs(disY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }

        // Stored for every action so the next move is compared with the previous event.
        lastTouchX = eventX;
        lastTouchY = eventY;

        return super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Indicator mode falls back to default handling, so touches never change the rating.
        if (!clickable) {
            return super.onTouchEvent(event);
        }
        // With width 200 and 5 stars a touch at x 130 gives 3.25; results are clamped to between
        // 0.5 and starCount, so touches left of the first half star give 0.5.
        float newRating = event.getX() / getWidth() * starCount;
        if (newRating <= 0.5f) newRating = 0.5f;
        if (newRating > starCount) {
            newRating = (float) starCount;
        }

        switch (stepMode) {
            case STEP_MODE_PER_STAR:
                // Whole-star mode rounds up: 3.25 becomes 4 and 0.5 becomes 1.
                newRating = (float) Math.ceil(newRating);
                break;
            case STEP_MODE_HALF_STAR:
                // Half-star mode: 3.25 becomes 3.5, 3.7 becomes 4, while 3.0 and 3.5 stay as they
                // are.
                if (newRating - Math.floor(newRating) > 0.5 || newRating - Math.floor(newRating) == 0) {
                    newRating = (float) Math.ceil(newRating);
                } else {
                    newRating = (float) (Math.floor(newRating) + 0.5);
                }
                break;

        }
        halfStarShown = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setRating(newRating);
                // newRating is at least 0.5 here, so fullStarCount is at least 1 and the index is
                // valid; the star rises by touchOffset and returns within 300 ms.
                ObjectAnimator.ofFloat(getChildAt(fullStarCount - 1), "translationY", 0, -touchOffset, 0).setDuration(300).start();
                break;

            case MotionEvent.ACTION_MOVE:
                setRating(newRating);
                // setRating has already run, so this compares the new snapped value with the one
                // from the previous move.
                if (rating != lastRating) {
                    ObjectAnimator.ofFloat(getChildAt(fullStarCount - 1), "translationY", 0, -touchOffset, 0).setDuration(300).start();
                }
                lastRating = rating;
                break;
        }


        // Returns true for every action so the rest of the gesture keeps arriving; up and cancel
        // events change nothing.
        return true;
    }

    /**
     * fullStarCount is ceil(rating) in every branch. A fraction of .5 or less only changes whether
     * the last lit star shows the half drawable. With rating 0 no star is lit and all are reset
     * to empty.
     */
    private void updateStars() {
        halfStarShown = false;
        fullStarCount = (int) Math.ceil(rating);
        if (rating - Math.floor(rating) > 0.5 || rating - Math.floor(rating) == 0) {
            fullStarCount = (int) Math.ceil(rating);
        } else {
            fullStarCount = (int) Math.ceil(rating);
            halfStarShown = true;
        }

        // Every lit star except the last gets the full drawable: rating 2.5 gives fullStarCount 3,
        // stars 0 and 1 full and star 2 half.
        for (int i = 0; i < fullStarCount - 1; i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(fullStarDrawable);
        }
        if (fullStarCount <= 0) {
            // No lit star; resetEmptyStars below empties every star.
        } else if (halfStarShown) {
            ((ImageView) getChildAt(fullStarCount - 1)).setImageDrawable(halfStarDrawable);
        } else {
            ((ImageView) getChildAt(fullStarCount - 1)).setImageDrawable(fullStarDrawable);
        }
        resetEmptyStars();
    }

    public void setRating(float rating) {
        // The listener runs before the field is updated, so getRating inside the callback still
        // returns the old value; it is called on every call, also when the value is unchanged.
        if (listener != null){
            listener.onRatingChanged(this,rating);
        }
        this.rating = rating;
        updateStars();
    }

    public float getRating(){
        return rating;
    }

    public void setIsIndicator(boolean isIndicator) {
        // Blocks only touch input; setRating still works.
        clickable = !isIndicator;
    }

    private void resetEmptyStars() {
        // Walks down from the last star to index fullStarCount: with 5 stars and fullStarCount 3,
        // stars 4 and 3 become empty.
        for (int i = starCount - 1; i > fullStarCount - 1; i--) {
            ((ImageView) getChildAt(i)).setImageDrawable(emptyStarDrawable);
        }


    }

    private void createStarViews() {
        for (int i = 0; i < starCount; i++) {
            ImageView iv = new ImageView(context);
            // Top padding leaves room for the bounce.
            iv.setPadding(0, touchOffset, 0, 0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(starSize, starSize);
            lp.gravity = Gravity.CENTER_VERTICAL;

            // Half the padding on each side puts adjacent stars starPadding apart; an odd value
            // loses one pixel to the division.
            lp.setMargins(starPadding / 2, 0, starPadding / 2, 0);
            iv.setLayoutParams(lp);
            // Starts empty; the constructor's updateStars paints the initial rating.
            iv.setImageDrawable(emptyStarDrawable);

            addView(iv);
        }
    }

    private void parseAttributes(Context context, AttributeSet attrs) {

        // indices into R.styleable.MkzRatingBar
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MkzRatingBar);
        // Defaults are 5 stars, no padding, 20 dp stars, half-star steps and touch enabled; a star
        // drawable with no attribute stays null.
        starCount = typedArray.getInteger(2, 5);
        starPadding = typedArray.getDimensionPixelSize(0, DensityUtils.dp2px(context, 0));
        starSize = typedArray.getDimensionPixelSize(1, DensityUtils.dp2px(context, 20));
        emptyStarDrawable = typedArray.getDrawable(3);
        fullStarDrawable = typedArray.getDrawable(5);
        halfStarDrawable = typedArray.getDrawable(4);
        stepMode = typedArray.getInt(7, 2);
        clickable = typedArray.getBoolean(6, true);
        // Read as an integer, so a half-star initial rating cannot come from XML. The stars are
        // painted for it once the star views have been created.
        rating = typedArray.getInt(8, 0);
        typedArray.recycle();
        // The field is set only here, and createStarViews needs it for the new ImageViews.
        this.context = context;
        if (stepMode == STEP_MODE_PER_STAR) {
            // In whole-star mode a fractional rating given to setRating therefore shows its last
            // lit star as full.
            halfStarDrawable = fullStarDrawable;
        }

    }

    /**
     * Receives every value passed to setRating, before it is stored.
     */
    public interface OnStarChangeListener {
        void onRatingChanged(MkzRatingBar ratingBar, float rating);
    }
}
