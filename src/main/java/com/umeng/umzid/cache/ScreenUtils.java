/*
 * Converts dp and sp to pixels with TypedValue.applyDimension on the context's display metrics,
 * truncating the result toward zero. dpToPx, dip2px and dipToPx all forward to dp2px. The other
 * methods read the screen width, the status bar height from the framework's dimen resource, and
 * three kinds of activity display height.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen metrics and dp/sp to pixel conversion; base of DensityUtils and ScreenUtils2.
 */
public class ScreenUtils {

    public static int dp2px(Context context, float dp) {
        // The cast truncates. For example, 1.5 dp at density 2.625 is 3.94 px and gives 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context));
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context));
    }

    /**
     * Width and height of one cell of a grid: the screen width less the side paddings and the
     * spacings, shared by the columns, and the height in the ratio width:height.
     */
    public static int[] getItemSize(Context context, int paddingDp, int spacingDp, int columns,
                                    int ratioWidth, int ratioHeight) {
        // Example: a width of 1080 at density 3, 16 dp padding, 8 dp spacing and 3 columns gives
        // (1080 - 96 - 48) / 3 = 312. columns must be at least 1.
        int cellWidth = (getScreenWidth(context) - dp2px(context, paddingDp) * 2
                - dp2px(context, spacingDp) * (columns - 1)) / columns;
        // Height is multiplied before it is divided to keep precision: 312 * 4 / 3 = 416.
        // ratioWidth must not be 0.
        return new int[]{cellWidth, cellWidth * ratioHeight / ratioWidth};
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform does not define the resource.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Height of the activity window's visible display frame, i.e. the screen less the system bars.
     */
    public static int getVisibleDisplayHeight(android.app.Activity activity) {
        android.graphics.Rect frame = new android.graphics.Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.height();
    }

    /**
     * Height of the activity's display in pixels, without the navigation bar.
     */
    public static int getDisplayHeight(android.app.Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics reports the area apps can use, while getRealMetrics below reports the full
        // panel.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Full height of the activity's display in pixels, navigation bar included.
     */
    public static int getRealDisplayHeight(android.app.Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }
}
