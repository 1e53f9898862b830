/*
 * Gives the frame a fixed 4dp elevation so the platform draws a shadow under it; this is set after
 * the superclass constructor, so it replaces any elevation from the layout.
 */
package com.solmetec.mkzhd.common.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame that lifts its child (a chapter cover) with a soft shadow.
 */
public class ShadowLayout extends FrameLayout {

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewCompat does nothing on platforms without elevation, so those devices show no shadow.
        ViewCompat.setElevation(this, 4 * context.getResources().getDisplayMetrics().density);
    }
}
