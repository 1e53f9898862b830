/*
 * Static status-bar helpers for an activity's window. The height comes from ScreenUtils and the
 * icon style goes through StatusBarStyleUtil. Colour and translucency are set through window flags
 * on Lollipop and later, and nothing is done on older versions.
 */
package com.solmetec.library.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.umeng.umzid.cache.ScreenUtils;

/**
 * Status-bar height and colour.
 */
public final class StatusBarUtil {

    public static int getStatusBarHeight(Context context) {
        return ScreenUtils.getStatusBarHeight(context);
    }

    /**
     * The status-bar icons of a screen drawn under the (transparent) status bar: dark icons when
     * darkIcons is true, light icons otherwise.
     */
    public static void setupStatusBar(Activity activity, boolean darkIcons) {
        // Below API 23 applyStyle returns early, so the icons keep their theme colour.
        StatusBarStyleUtil.applyStyle(activity, darkIcons ? StatusBarStyleUtil.STYLE_DARK_ICONS
                : StatusBarStyleUtil.STYLE_LIGHT_ICONS);
    }

    public static void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window must draw system bar backgrounds for setStatusBarColor to take effect.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /** Draws the activity under a transparent status bar. */
    public static void setTranslucent(Activity activity) {
        setColor(activity, Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = activity.getWindow().getDecorView();
            // LAYOUT_FULLSCREEN lets the content lay out under the status bar, and LAYOUT_STABLE
            // keeps the insets steady. The existing flags are kept, and views must pad themselves,
            // as StatusRootLinearLayout does.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
}
