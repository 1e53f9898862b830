package com.umeng.umzid.cache;

import android.widget.BaseAdapter;

/**
 * Adapter of a DragInnerGridView, told when a cell is picked up, moved and put down.
 */
public abstract class DragGridAdapter extends BaseAdapter {

    /**
     * Moves the item at from to the position to.
     */
    public abstract void reorderItems(int from, int to);

    /**
     * The item at position is picked up.
     */
    public abstract void onDragStarted(int position);

    /**
     * The dragged item is put down.
     */
    public abstract void onDragEnded();
}
