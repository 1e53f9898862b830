/*
 * ScrollView that remembers its latest vertical scroll offset and forwards each scroll change to
 * an optional listener. onScrollChanged stores the new offset before calling the listener, so
 * getCurrentScrollY already returns the new value inside the callback.
 */
package com.solmetec.mkzhd.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MkzScrollView extends ScrollView {

    /**
     * Stays 0 until the first scroll change.
     */
    private int currentScrollY;

    private OnScrollChangedListener listener;

    public MkzScrollView(Context context) {
        super(context);
    }

    public MkzScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MkzScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        currentScrollY = t;
        if (listener != null){
            // Arguments follow ScrollView's order: new x, new y, old x, old y.
            listener.onScrollPositionChanged(l,t,oldl,oldt);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener){
        this.listener = listener;
    }

    public int getCurrentScrollY() {
        return currentScrollY;
    }

    public interface OnScrollChangedListener{
        void onScrollPositionChanged(int l, int t, int oldl, int oldt);
    }
}
