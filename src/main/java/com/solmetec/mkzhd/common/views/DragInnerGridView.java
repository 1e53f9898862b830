/*
 * Lets the user drag cells of a fully expanded grid to new slots. A long press arms the drag, but
 * only when the adapter is a DragGridAdapter, and it stops the scrolling parent from intercepting.
 * From then on onTouchEvent consumes moves, calls reorderItems each time the finger enters a
 * different cell, and tracks the new slot in dragPosition. Up or cancel resets the state, lets the
 * parent intercept again and calls onDragEnded.
 */
package com.solmetec.mkzhd.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.umeng.umzid.cache.DragGridAdapter;

/**
 * A SimpleGridView whose cells can be reordered: a long press picks a cell up, moving the finger
 * over another cell moves it there, lifting it puts it down. The adapter is told each step.
 */
public class DragInnerGridView extends SimpleGridView {

    /**
     * Must be true for moves to reorder; calling setLongClick(false) during a drag keeps the
     * touches consumed but stops reordering.
     */
    private boolean longClick;
    private boolean dragging;
    private int dragPosition = INVALID_POSITION;

    public DragInnerGridView(Context context) {
        super(context);
        init();
    }

    public DragInnerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragInnerGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unhandled, so without a DragGridAdapter no
                // drag starts and the casts in onTouchEvent never run.
                if (!(getAdapter() instanceof DragGridAdapter)) {
                    return false;
                }
                longClick = true;
                dragging = true;
                dragPosition = position;
                // The scrolling parent must not take the moves of a drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                ((DragGridAdapter) getAdapter()).onDragStarted(position);
                return true;
            }
        });
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setLongClick(boolean longClick) {
        this.longClick = longClick;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragging) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // pointToPosition gives INVALID_POSITION over gaps or outside every cell, and
                    // the check below ignores those.
                    int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                    if (longClick && position != INVALID_POSITION && position != dragPosition) {
                        ((DragGridAdapter) getAdapter()).reorderItems(dragPosition, position);
                        // The next reorder starts from the slot the item now occupies; e.g.
                        // dragging item 2 across 3 to 4 calls reorderItems(2, 3) and then
                        // reorderItems(3, 4).
                        dragPosition = position;
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    longClick = false;
                    dragPosition = INVALID_POSITION;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    ((DragGridAdapter) getAdapter()).onDragEnded();
                    return true;
                default:
                    break;
            }
        }
        // Outside a drag, and for actions other than move, up and cancel during one, the grid
        // handles the touch as usual.
        return super.onTouchEvent(ev);
    }
}
