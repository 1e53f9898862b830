/*
 * Maps between the theme's windowLightStatusBar attribute and two style constants, and applies a
 * style through SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. A set flag means a light bar with dark icons.
 */
package com.solmetec.library.utils;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.View;

/**
 * Light or dark status-bar icons: the style an activity's theme asks for, applied to its window.
 */
public final class StatusBarStyleUtil {
    public static final int STYLE_DARK_ICONS = 1;
    public static final int STYLE_LIGHT_ICONS = 0;

    public static int getStyle(Activity activity) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowLightStatusBar});
        try {
            // A theme without the attribute yields false, which means light icons; the TypedArray
            // is recycled even if reading it fails.
            return a.getBoolean(0, false) ? STYLE_DARK_ICONS : STYLE_LIGHT_ICONS;
        } finally {
            a.recycle();
        }
    }

    public static void applyStyle(Activity activity, int style) {
        // The light-status-bar flag exists only from API 23, so older devices keep their icons.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only that one bit changes; the other system UI flags are kept.
        flags = style == STYLE_DARK_ICONS ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
