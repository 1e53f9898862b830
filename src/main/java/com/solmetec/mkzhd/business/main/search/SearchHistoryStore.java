/*
 * Persists the hot-comic list and the search history as Gson JSON strings in the preferences from
 * Prefs, under the keys search_hot_comic and search_history. Each save replaces the whole stored
 * list.
 */
package com.solmetec.mkzhd.business.main.search;

import android.content.Context;

import com.google.gson.Gson;
import com.umeng.umzid.cache.Prefs;
import com.google.gson.reflect.TypeToken;
import com.solmetec.library.base.bean.ComicBean;

import java.util.List;

/**
 * 搜索历史存储
 */

public final class SearchHistoryStore {

    /**
     * 保存热门搜索
     */
    public static void saveHotComics(Context context, List<ComicBean> hotComics) {
        // apply writes asynchronously, so the save returns before the data reaches disk.
        Prefs.getPreferences(context)
                .edit()
                .putString("search_hot_comic", new Gson().toJson(hotComics))
                .apply();
    }

    /**
     * 获取热门搜索
     */
    public static List<ComicBean> loadHotComics(Context context) {
        String comics = Prefs.getPreferences(context).getString("search_hot_comic", "");
        // With nothing stored, the empty default reaches Gson, which returns null for empty input,
        // so callers get null rather than an empty list.
        return new Gson().fromJson(comics, new TypeToken<List<ComicBean>>() {}.getType());
    }

    /**
     * 保存搜索历史
     */
    public static void saveSearchHistory(Context context, List<String> searchHistory) {
        Prefs.getPreferences(context).edit()
                .putString("search_history", new Gson().toJson(searchHistory))
                .apply();
    }

    /**
     * 获取搜索历史
     */
    public static List<String> loadSearchHistory(Context context) {
        String history = Prefs.getPreferences(context).getString("search_history", "");
        return new Gson().fromJson(history, new TypeToken<List<String>>() {}.getType());
    }
}
