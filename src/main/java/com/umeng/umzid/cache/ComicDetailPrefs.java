/*
 * Saves a per-comic boolean in the sp_comic_detail preferences under the key detail_ followed by
 * the comic id, written asynchronously through apply().
 */
package com.umeng.umzid.cache;

import android.content.Context;

public final class ComicDetailPrefs {
    public static void saveComicDetailFlag(Context context, String comicId, boolean result) {
        Prefs.getPreferences(context, "sp_comic_detail")
                .edit()
                .putBoolean(buildKey(comicId), result)
                .apply();
    }

    private static String buildKey(String comicId) {
        return "detail_" + comicId;
    }
}
