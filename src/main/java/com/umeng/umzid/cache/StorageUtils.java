/*
 * Gives the offline cache folder, which comes from FileUtils, and the free bytes on the volume
 * that holds it.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

/**
 * Where the offline cache lives and how much room is left there.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * The folder of the offline comic cache.
     */
    public static File getCacheDir(Context context) {
        return FileUtils.getCacheDir(context);
    }

    /**
     * Free bytes on the storage that holds the cache folder; 0 when it cannot be read.
     */
    public static long getCacheFreeSpace(Context context) {
        try {
            StatFs stat = new StatFs(getCacheDir(context).getAbsolutePath());
            // getAvailableBytes counts only the space this app may use, not the reserved blocks.
            return stat.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            // StatFs throws IllegalArgumentException for a path it cannot stat. That case is
            // reported as no free space.
            return 0L;
        }
    }
}
