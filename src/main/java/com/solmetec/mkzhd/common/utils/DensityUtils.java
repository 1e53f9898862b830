/*
 * Caches display metrics into AppInitializer's static fields and computes grid cell sizes from
 * them. initScreenInfo must run before calcItemSize, which reads AppInitializer.screenWidth;
 * initScreenInfo also stores DeviceUtils' device id as AppInitializer.appToken.
 */
package com.solmetec.mkzhd.common.utils;

import android.content.Context;
import android.graphics.Point;

import com.umeng.umzid.cache.ScreenUtils;
import com.solmetec.mkzhd.AppInitializer;

public final class DensityUtils extends ScreenUtils {

    public static String screenSize;
    private static volatile Point[] screenPoints = new Point[2];

    public static void initScreenInfo(Context context) {
        AppInitializer.displayMetrics = context.getResources().getDisplayMetrics();
        AppInitializer.screenHeight = AppInitializer.displayMetrics.heightPixels;
        AppInitializer.screenWidth = AppInitializer.displayMetrics.widthPixels;
        AppInitializer.density = AppInitializer.displayMetrics.density;
        // Width and height in pixels joined by "*", e.g. "1080*1920".
        screenSize = AppInitializer.screenWidth + "*" + AppInitializer.screenHeight;
        AppInitializer.appToken = DeviceUtils.getDeviceId(context);
    }

    /**
     * 计算gridview中 IiteM的宽度和高度
     */
    public static int[] calcItemSize(Context context, int paddingDp,
                                     int horizontalSpacingDp,
                                     int numColumns, int mBookImgWidth, int mBookImgHeight) {
        int horizontalSpacing = DensityUtils.dip2px(context, horizontalSpacingDp);
        int padding = DensityUtils.dip2px(context, paddingDp);
        // Integer arithmetic: with screenWidth 1080, padding 30 px, spacing 20 px and 3 columns,
        // width = (1080 - 60 - 40) / 3 = 326; with a 3:4 image the height is 326 * 4 / 3 = 434.
        int cellWith = (AppInitializer.screenWidth - padding * 2 - horizontalSpacing *
                (numColumns - 1)) /
                numColumns;
        int cellWeight = cellWith * mBookImgHeight / mBookImgWidth;

        return new int[]{
                cellWith, cellWeight
        };
    }
}
