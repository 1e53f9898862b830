/*
 * Expands a ListView to the full height of all its rows by measuring it against a very large
 * at-most height instead of the parent's limit, so that it can sit inside a scrolling parent
 * without scrolling itself.
 */
package com.solmetec.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NestedListView extends ListView {

    public NestedListView(Context context) {
        super(context);
    }

    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public NestedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以最大高度测量，使列表在滚动容器中完全展开
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The size is shifted right by two because a MeasureSpec keeps its mode in the top two
        // bits, leaving 30 bits for the size.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
