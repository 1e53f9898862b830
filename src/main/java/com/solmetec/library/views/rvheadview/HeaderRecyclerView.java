/*
 * A RecyclerView that installs a HeaderViewAdapter as its real adapter at construction, then
 * routes setAdapter and getAdapter through it. Callers see and replace only the inner content
 * adapter, while header and footer counts come from the wrapper. A plain GridLayoutManager is
 * swapped for a HeaderViewGridLayoutManager bound to the same wrapper.
 */
package com.solmetec.library.views.rvheadview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 支持头部和尾部视图的 RecyclerView
 */
public class HeaderRecyclerView extends RecyclerView {


    private HeaderViewAdapter headerAdapter;


    public HeaderRecyclerView(Context context) {
        super(context);
        initAdapter();
    }

    public HeaderRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAdapter();
    }

    public HeaderRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAdapter();
    }


    private void initAdapter() {
        // super.getAdapter is used because the overridden getAdapter would read headerAdapter
        // before it is assigned; on a fresh RecyclerView the wrapper starts with a null inner
        // adapter.
        headerAdapter = new HeaderViewAdapter(super.getAdapter());
        super.setAdapter(headerAdapter);
    }

    @Override
    public Adapter getAdapter() {
        // Returns the inner adapter, not the attached wrapper, so its positions exclude headers.
        return headerAdapter.getWrappedAdapter();
    }

    public int getFootersCount(){
        return headerAdapter.getFootersCount();
    }

    public int getHeadersCount(){
        return headerAdapter.getHeadersCount();
    }


    @Override
    public void setAdapter(Adapter adapter) {
        // The wrapper stays attached and only its inner adapter changes; super.setAdapter runs
        // only once, in initAdapter.
        headerAdapter.setWrappedAdapter(adapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // A plain GridLayoutManager is replaced by a header-aware one with the same span count,
        // orientation and reverse layout; its other settings are dropped.
        if (layout instanceof GridLayoutManager && !(layout instanceof HeaderViewGridLayoutManager)){
            GridLayoutManager grid = (GridLayoutManager) layout;
            HeaderViewGridLayoutManager headerLayout = new HeaderViewGridLayoutManager(getContext(), grid.getSpanCount(), headerAdapter);
            headerLayout.setOrientation(grid.getOrientation());
            headerLayout.setReverseLayout(grid.getReverseLayout());
            layout = headerLayout;
        }
        super.setLayoutManager(layout);
    }

}
