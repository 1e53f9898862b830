/*
 * A grid layout manager that gives the header and footer rows of a HeaderViewAdapter the full row
 * width. For every other item it asks getItemSpanSize, with the position shifted past the headers.
 * Each constructor stores the adapter and installs this lookup. Because setSpanSizeLookup is
 * overridden to do nothing, the lookup cannot be replaced; subclasses change item spans by
 * overriding getItemSpanSize instead.
 */
package com.solmetec.library.views.rvheadview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class HeaderViewGridLayoutManager extends GridLayoutManager {

    private HeaderViewAdapter headerAdapter;

    public HeaderViewGridLayoutManager(Context context, int spanCount, HeaderViewAdapter headerAdapter) {
        super(context, spanCount);
        this.headerAdapter = headerAdapter;
        setupSpanSizeLookup();
    }

    public HeaderViewGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout, HeaderViewAdapter headerAdapter) {
        super(context, spanCount, orientation, reverseLayout);
        this.headerAdapter = headerAdapter;
        setupSpanSizeLookup();
    }

    public HeaderViewGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, HeaderViewAdapter headerAdapter) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.headerAdapter = headerAdapter;
        setupSpanSizeLookup();
    }

    // 头部和尾部占满整行，其余条目由 getItemSpanSize 决定
    private void setupSpanSizeLookup(){
        // Calls the superclass method directly, because this class's own setSpanSizeLookup
        // discards its argument.
        super.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (HeaderViewGridLayoutManager.this.headerAdapter != null){
                    if (headerAdapter.isFooter(position) || headerAdapter.isHeader(position)){
                        return getSpanCount();
                    }
                } else {
                    // Without an adapter, every position takes one span.
                    return 1;
                }
                // Converts to a content index; for example, with 2 headers, position 5 becomes
                // item 3.
                int headerPosition = position - HeaderViewGridLayoutManager.this.headerAdapter.getHeadersCount();
                return HeaderViewGridLayoutManager.this.getItemSpanSize(headerPosition);
            }
        });
    }

    // 外部设置的 SpanSizeLookup 被忽略
    @Override
    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
    }

    public int getItemSpanSize(int position) {
        // Default of one span per item; an override should return a value from 1 to getSpanCount.
        return 1;
    }
}
