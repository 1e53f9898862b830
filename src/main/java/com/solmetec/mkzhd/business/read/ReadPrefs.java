/*
 * Stores reader settings and the local reading history in shared preferences. Each simple setting
 * is one key in the default preference file from Prefs.getPreferences, with a default returned
 * while it is unset. Reading history lives in a separate file. It holds a Gson list of ComicBean
 * under "key_history_comic_id", and most history methods load that list whole, change it and write
 * it back whole. Beside the list it holds three Gson maps keyed by comic id (index, full comic,
 * page position), which saveHistoryMaps writes and the index, page and removeHistoryComic methods
 * read. Every write uses apply, so it is committed in the background.
 */
package com.solmetec.mkzhd.business.read;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Pair;

import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.PageImageLoader;
import com.umeng.umzid.cache.CalendarUtils;
import com.umeng.umzid.cache.Prefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.business.user.UserManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Description: 功能和阅读相关的偏好设置
 */

public final class ReadPrefs {

    /**********************************************************************************************/
    /******************************************共用阅读的偏好设置************************************/
    /**********************************************************************************************/

    public static void setBrightness(Context ctx, int progress) {
        // The progress value is stored as given, with no range check.
        Prefs.getPreferences(ctx).edit().putInt("key_bright_setting", progress).apply();
    }

    public static int getBrightness(Context ctx) {
        // Returns 100 until a brightness has been saved.
        return Prefs.getPreferences(ctx).getInt("key_bright_setting", 100);
    }


    public static void setBarrageEnabled(Context ctx, boolean enabled) {
        Prefs.getPreferences(ctx).edit().putBoolean("key_barrage_setting", enabled).apply();
    }

    public static boolean isBarrageEnabled(Context ctx) {
        // Barrage stays on until it is explicitly turned off.
        return Prefs.getPreferences(ctx).getBoolean("key_barrage_setting", true);
    }

    /**
     * 下面两者的值作用于ActivityInfo.screenOrientation,
     * 具体可以见{@link android.content.pm.ActivityInfo#screenOrientation}
     *
     * @param ctx 上下文
     */
    public static void setOrientation(Context ctx, int orientation) {
        // Stored unchecked, so any int passed in comes back from getOrientation.
        Prefs.getPreferences(ctx).edit().putInt("key_orientation_setting", orientation).apply();
    }

    /**
     * @param ctx 上下文
     */
    public static int getOrientation(Context ctx) {
        // Falls back to portrait when no orientation has been saved.
        return Prefs.getPreferences(ctx).getInt("key_orientation_setting", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static boolean isReadMode(Context ctx) {
        // Defaults to true. The setter names this flag pageMode.
        return Prefs.getPreferences(ctx).getBoolean("key_read_mode", true);
    }

    public static void setReadMode(Context ctx, boolean pageMode) {
        Prefs.getPreferences(ctx).edit().putBoolean("key_read_mode", pageMode).apply();
    }


    public static boolean isReadBottomTip(Context ctx) {
        // Defaults to true, so the bottom tip shows until it is turned off.
        return Prefs.getPreferences(ctx).getBoolean("key_read_bottom_tip", true);
    }

    public static void setReadBottomTip(Context ctx, boolean show) {
        Prefs.getPreferences(ctx).edit().putBoolean("key_read_bottom_tip", show).apply();
    }

    public static boolean isReadVolumeSwitch(Context ctx) {
        // Defaults to true until set.
        return Prefs.getPreferences(ctx).getBoolean("key_read_volume_switch", true);
    }

    public static void setReadVolumeSwitch(Context ctx, boolean turn) {
        Prefs.getPreferences(ctx).edit().putBoolean("key_read_volume_switch", turn).apply();
    }


    public static boolean isGuideTagShown(Context ctx) {
        // One-way flag: false until markGuideTagShown runs, and nothing in this class sets it
        // back.
        return Prefs.getPreferences(ctx).getBoolean("key_show_guide_tag", false);
    }

    public static void markGuideTagShown(Context ctx) {
        Prefs.getPreferences(ctx).edit().putBoolean("key_show_guide_tag", true).apply();
    }

    /**
     * 阅读历史专用的SharedPreferences
     *
     * @param ctx 上下文
     */
    public static SharedPreferences getReadHistoryPrefs(Context ctx) {
        // History keys sit in their own file, "sp_key_read_history", so clearHistory wipes them
        // without touching the reader settings above.
        return Prefs.getPreferences(ctx, "sp_key_read_history");
    }

    public static Map<String, Pair<String, Long>> getHistoryIndex(Context ctx) {
        SharedPreferences prefs = getReadHistoryPrefs(ctx);
        // The index map comes from saveHistoryMaps, not from the history list that addReadRecord
        // maintains.
        String mapContent = prefs.getString("key_history_index", null);
        Map<String, Pair<String, Long>> historyIndexMap = null;
        if (!TextUtils.isEmpty(mapContent)) {
            Gson g = new Gson();
            Type type = new TypeToken<Map<String, Pair<String, Long>>>() {
            }.getType();
            historyIndexMap = g.fromJson(mapContent, type);
        }
        // Null, not an empty map, when the key is absent or empty, so callers must check for null.
        return historyIndexMap;
    }

    public static Map<String, String> getHistoryPageIndex(Context ctx) {
        SharedPreferences prefs = getReadHistoryPrefs(ctx);
        String mapContent = prefs.getString("key_history_page_index", null);
        Map<String, String> historyPageIndexMap = null;
        if (!TextUtils.isEmpty(mapContent)) {
            Gson g = new Gson();
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            historyPageIndexMap = g.fromJson(mapContent, type);
        }
        // Also null rather than empty when nothing was saved.
        return historyPageIndexMap;
    }

    public static String getLastReadChapterId(Context ctx, String comicID) {
        // Looks in the history list, not the index maps. The first entry whose id equals comicID
        // wins, and the result is null if none matches or the list is empty.
        List<ComicBean> results = ReadPrefs.getReadHistory(ctx);

        String chapterId = null;
        if (ListUtils.isNotEmpty(results)) {
            for (ComicBean historyComic : results) {
                // Stored entries with an empty id are skipped, and a null comicID never matches.
                if (!TextUtils.isEmpty(historyComic.getComicId()) && historyComic.getComicId().equals(comicID)) {
                    chapterId = historyComic.getLastReadChapterId();
                    break;
                }
            }
        }
        return chapterId;
    }

    public static String getLastPageId(Context ctx, String comicID) {
        SharedPreferences prefs = getReadHistoryPrefs(ctx);
        // Reads the page map written by saveHistoryMaps, not the lastPageId kept in the list by
        // addReadRecord.
        String pageIndex = prefs.getString("key_history_page_index", null);
        String page = null;
        if (!TextUtils.isEmpty(pageIndex)) {
            Gson g = new Gson();
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            Map<String, String> pageIndexs = g.fromJson(pageIndex, type);
            if (pageIndexs != null && pageIndexs.containsKey(comicID)) {
                page = pageIndexs.get(comicID);
            }
        }
        return page;
    }

    public static boolean isHistoryEmpty(Context ctx) {
        // Checks only that the stored string is absent or empty. A list saved with no entries is
        // written as "[]", so it does not count as empty here.
        return TextUtils.isEmpty(getReadHistoryPrefs(ctx).getString("key_history_comic_id", null));
    }

    public static void setHistoryComicTime(Context ctx, long readTime) {
        SharedPreferences.Editor prefsEditor = getReadHistoryPrefs(ctx).edit();
        prefsEditor.putLong("key_history_comic_time", readTime);
        prefsEditor.apply();
    }

    public static long getHistoryComicTime(Context ctx, long timeStamp) {
        // The caller's timeStamp is returned when no time has been saved.
        return getReadHistoryPrefs(ctx).getLong("key_history_comic_time", timeStamp);
    }

    /**
     * Merges remote and local history into one list, sorted newest first, keeps at most 1000
     * entries and replaces the stored list with it.
     */
    public static void mergeAndSaveComics(Context ctx, List<ComicBean> remoteHistories, List<ComicBean> localHistories) {
        Gson g = new Gson();
        List<ComicBean> historyComics = new ArrayList<>();
        Set<ComicBean> set = new HashSet<>();
        if (ListUtils.isNotEmpty(localHistories)) {
            // Local entries go in first. HashSet.addAll keeps an element that is already present,
            // so where ComicBean's equals treats a local and a remote entry as the same, the local
            // copy survives.
            set.addAll(localHistories);
        }
        if (ListUtils.isNotEmpty(remoteHistories)) {
            set.addAll(remoteHistories);
        }
        // HashSet order is unspecified, so the final order comes only from the sort below.
        for (ComicBean comic : set) {
            historyComics.add(comic);
        }

        //按照阅读时间进行排序
        Collections.sort(historyComics, new Comparator<ComicBean>() {
            @Override
            public int compare(ComicBean lhs, ComicBean rhs) {
                // Sorts by read time, newest first. Entries with equal times keep whatever order
                // the set gave them.
                return compareByReadTime(lhs, rhs);
            }

            public int compareByReadTime(ComicBean lhs, ComicBean rhs) {
                int result;
                // Uses < and > rather than subtraction, so large long times cannot overflow an int
                // result. For example, lhs 100 and rhs 200 give 1, which puts lhs after rhs.
                if (lhs.getReadTime() < rhs.getReadTime()) {
                    result = 1;
                } else if (lhs.getReadTime() > rhs.getReadTime()) {
                    result = -1;
                } else {
                    result = 0;
                }
                return result;
            }
        });

        SharedPreferences.Editor prefsEditor = getReadHistoryPrefs(ctx).edit();
        // The list is sorted newest first, so the cap keeps the newest entries. With 1200 entries,
        // indices 0 to 999 are saved.
        if (ListUtils.isNotEmpty(historyComics) && historyComics.size() > 1000) {
            String json = g.toJson(historyComics.subList(0, 1000));
            prefsEditor.putString("key_history_comic_id", json);
        } else {
            String json = g.toJson(historyComics);
            prefsEditor.putString("key_history_comic_id", json);
        }
        prefsEditor.apply();
    }


    /**
     * 更新SharedPreferences缓存中历史记录的部分属性
     *
     * @param ctx                   context
     * @param remoteHistoryComicId 后台获取的历史记录
     */
    public static void updateHistoryComics(Context ctx, List<ComicBean> remoteHistoryComicId) {
        // Only entries already stored locally are updated; remote comics missing locally are
        // ignored. Nothing is written if either list is empty.
        List<ComicBean> localComics = getReadHistory(ctx);
        if (ListUtils.isEmpty(localComics)
                || ListUtils.isEmpty(remoteHistoryComicId))
            return;

        //根据后台获取的记录来更新某些属性
        for (ComicBean remoteComicInfo : remoteHistoryComicId) {

            for (ComicBean localComicBean : localComics) {
                // Only the first local entry with a matching id is updated. The list keeps its
                // current order and is not sorted again after read times change.
                if (localComicBean.getComicId().equals(remoteComicInfo.getComicId())) {
                    // The local author title takes the remote getAuthorName value.
                    localComicBean.setAuthorTitle(remoteComicInfo.getAuthorName());
                    localComicBean.setChapterTitle(remoteComicInfo.getChapterTitle());
                    localComicBean.setComicName(remoteComicInfo.getComicName());
                    localComicBean.setCover(remoteComicInfo.getCover());
                    localComicBean.setLastChapterTitle(remoteComicInfo.getLastChapterTitle());
                    localComicBean.setLastReadChapter(remoteComicInfo.getLastReadChapter());
                    localComicBean.setComic_look_time(remoteComicInfo.getComic_look_time());
                    localComicBean.setLatest_start_time(remoteComicInfo.getLatest_start_time());
                    localComicBean.setReadTime(remoteComicInfo.getReadTime());
                    break;
                }
            }
        }
        Gson g = new Gson();
        SharedPreferences.Editor prefsEditor = getReadHistoryPrefs(ctx).edit();
        String json = g.toJson(localComics);
        prefsEditor.putString("key_history_comic_id", json);
        prefsEditor.apply();
    }

    /**
     * 更新本地的历史记录
     *
     * @param ctx              上下文
     * @param historyInfo      需要添加的数据
     * @param chapterInfo      当前章节
     * @param lastPageId       最后阅读的页
     * @param lastChapterTitle 最新章节标题
     */
    public static void addReadRecord(Context ctx, ComicBean historyInfo, ChapterInfo chapterInfo, String lastPageId, String lastChapterTitle) {
        // Builds a fresh bean, so fields of an older entry for the same comic that are not set
        // here are not carried into the new entry.
        ComicBean historyComic = new ComicBean();
        historyComic.setComicId(historyInfo.getComicId());
        historyComic.setCopyright(historyInfo.getCopyright());
        historyComic.setLastPageId(lastPageId);
        historyComic.setLastReadChapterId(chapterInfo.getChapterId());
        historyComic.setStatus("" + historyInfo.getStatus());
        // Read time is stored in seconds, the same unit getHistoryPageSince compares against.
        historyComic.setReadTime(CalendarUtils.currentTimeMillis() / 1000);
        historyComic.setType("101");
        historyComic.setAuthorTitle(historyInfo.getAuthorName());
        historyComic.setChapterTitle(chapterInfo.getTitle());
        historyComic.setComicName(historyInfo.getComicName());
        historyComic.setCover(historyInfo.getCover());
        historyComic.setLastChapterTitle(lastChapterTitle);
        historyComic.setLastReadChapter(chapterInfo.getShowNumber());

        Gson g = new Gson();
        List<ComicBean> historyComics = new ArrayList<>();
        final SharedPreferences prefs = getReadHistoryPrefs(ctx);
        String json = prefs.getString("key_history_comic_id", null);
        // If nothing is stored, historyComics stays the empty ArrayList created above, so the add
        // below still works.
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<List<ComicBean>>() {
            }.getType();
            historyComics = g.fromJson(json, type);
        }

        // Drops the first stored entry for this comic and then puts the new one at the head.
        // Reading B in [A, B, C] gives [B, A, C].
        if (!ListUtils.isEmpty(historyComics)) {
            for (int i = 0; i < historyComics.size(); i++) {
                if (historyComic.getComicId().equals(historyComics.get(i).getComicId())) {
                    historyComics.remove(i);
                    break;
                }
            }
        }
        historyComics.add(0, historyComic);

        SharedPreferences.Editor prefsEditor = getReadHistoryPrefs(ctx).edit();
        // New entries always go to the front, so the cap drops the oldest entries from the tail.
        if (ListUtils.isNotEmpty(historyComics) && historyComics.size() > 1000) {
            json = g.toJson(historyComics.subList(0, 1000));
        } else {
            json = g.toJson(historyComics);
        }
        prefsEditor.putString("key_history_comic_id", json);
        prefsEditor.apply();
    }

    /**
     * 获取本地缓存的所有历史
     *
     * @param ctx 上下文
     * @return list 本地历史记录
     */
    public static List<ComicBean> getReadHistory(Context ctx) {
        // Returns an empty list, not null, when no history is stored.
        List<ComicBean> list = new ArrayList<>();
        final SharedPreferences prefs = getReadHistoryPrefs(ctx);
        String json = prefs.getString("key_history_comic_id", null);
        if (!TextUtils.isEmpty(json)) {
            Gson g = new Gson();
            Type type = new TypeToken<List<ComicBean>>() {
            }.getType();
            list = g.fromJson(json, type);
        }
        return list;
    }

    public static List<ComicBean> getHistoryWithNames(Context ctx) {
        // Returns a new list holding only entries with a non-empty comic name. The stored data is
        // not changed.
        final List<ComicBean> readHistory = getReadHistory(ctx);
        List<ComicBean> newHistory = new ArrayList<>();
        if (!ListUtils.isEmpty(readHistory)) {
            for (int i = 0; i < readHistory.size(); i++) {
                if (!TextUtils.isEmpty(readHistory.get(i).getComicName())) {
                    newHistory.add(readHistory.get(i));
                }
            }
        }
        return newHistory;
    }

    /**
     * 获取某一翻页阅读时间前二十条阅读历史,如果readTime为0就获取首页，否则获取对应的该readTime后的20条阅读历史
     *
     * @param ctx      上下文
     * @param readTime 分页起点的阅读时间
     */
    public static List<ComicBean> getHistoryPageSince(Context ctx, long readTime) {
        // Pages through the stored list, 20 entries at a time, in stored order. The cursor is the
        // read time of the last entry already shown.
        List<ComicBean> list = new ArrayList<>();
        final SharedPreferences prefs = getReadHistoryPrefs(ctx);
        String json = prefs.getString("key_history_comic_id", null);
        if (!TextUtils.isEmpty(json)) {
            Gson g = new Gson();
            Type type = new TypeToken<List<ComicBean>>() {
            }.getType();
            list = g.fromJson(json, type);
        }
        if (ListUtils.isEmpty(list)) {
            // An empty or missing history gives null, not an empty list.
            return null;
        }
        if (readTime == 0) {
            // A zero cursor means the first page: up to the first 20 entries.
            return list.size() > 20 ? list.subList(0, 20) : list.subList(0, list.size());
        }
        int first = -1;
        int last = -1;
        for (int i = 0; i < list.size(); i++) {
            // Assumes the list runs newest first. Entries at or newer than the cursor are skipped,
            // and the page starts at the first older one. With times [50, 40, 30, …] and readTime
            // 40, the page starts at index 2.
            if (list.get(i).getReadTime() >= readTime) {
                continue;
            }
            first = i;
            last = first + 20;
            break;
        }
        if (first != -1 && last != -1) {
            // Up to 20 entries from the start index, fewer when the list ends sooner.
            return list.size() > last ? list.subList(first, last) : list.subList(first, list.size());
        }
        // Null when no stored entry is older than the cursor.
        return null;
    }


    /**
     * Sets the look time on the first entry with this id. The whole list is rewritten even when no
     * entry matches.
     */
    public static void setComicLookTime(Context ctx, String comicoId, long look_time) {
        List<ComicBean> upList = getReadHistory(ctx);
        if (ListUtils.isEmpty(upList))
            return;

        for (ComicBean comic : upList) {
            // Calling equals on comicoId means a null id cannot be passed here.
            if (comicoId.equals(comic.getComicId())) {
                comic.setComic_look_time(look_time);
                break;
            }
        }
        Gson g = new Gson();
        SharedPreferences.Editor prefsEditor = getReadHistoryPrefs(ctx).edit();
        String json = g.toJson(upList);
        prefsEditor.putString("key_history_comic_id", json);
        prefsEditor.apply();
    }


    /**
     * Keeps every entry whose id is not in removeSet and writes the rest back. An empty set
     * rewrites the list unchanged.
     */
    public static void removeHistoryComics(Context ctx, Set<String> removeSet) {
        List<ComicBean> finalList = getReadHistory(ctx);
        if (ListUtils.isEmpty(finalList))
            return;

        List<ComicBean> results = new ArrayList<>();
        for (final ComicBean localHistory : finalList) {
            boolean addFlag = true;
            for (final String comicId : removeSet) {
                // Each removal id is compared against the entry's id; the first match marks the
                // entry to be dropped.
                if (comicId.equals(localHistory.getComicId())) {
                    //需删除的漫画，所以标记为不添加
                    addFlag = false;
                    break;
                }
            }
            if (addFlag) {
                results.add(localHistory);
            }
        }

        Gson g = new Gson();
        SharedPreferences.Editor prefsEditor = getReadHistoryPrefs(ctx).edit();
        String json = g.toJson(results);
        prefsEditor.putString("key_history_comic_id", json);
        prefsEditor.apply();
    }


    /**
     * Clears every key in the history file: the list, all three maps and the saved history time.
     */
    public static void clearHistory(Context ctx) {
        SharedPreferences.Editor prefsEditor = getReadHistoryPrefs(ctx).edit();
        prefsEditor.clear();
        prefsEditor.apply();
    }

    /**
     * 保存一次浏览历史
     *
     * @param ctx            上下文
     * @param comicHistories 阅读历史
     */
    public static void saveHistoryMaps(Context ctx, List<ComicBean> comicHistories) {
        // Writes three maps keyed by comic id: chapter id plus read time, the full bean, and the
        // last page id. It replaces all three saved maps.
        Map<String, Pair<String, Long>> historyIndexMap = new LinkedHashMap<>();
        Map<String, ComicBean> historyComicMap = new LinkedHashMap<>();
        Map<String, String> comicHistoryPage = new HashMap<>();

        // Walks the list from the end. LinkedHashMap.put on an existing key keeps its first
        // position but replaces the value. So for [A(t3), B, A(t1)], A comes first in the map and
        // holds the index-0 value, t3.
        for (int i = comicHistories.size() - 1; i >= 0; i--) {
            //加入章节集合
            ComicBean comicInfo = comicHistories.get(i);
            historyIndexMap.put(comicInfo.getComicId(),
                    new Pair<>(comicInfo.getLastReadChapterId(), comicInfo.getReadTime()));
            //加入完整的历史数据
            historyComicMap.put(comicInfo.getComicId(), comicInfo);
            //加入阅读位置
            String pageId = comicInfo.getLastPageId();
            // Comics without a page id get no entry in the page map, so getLastPageId returns null
            // for them.
            if (!TextUtils.isEmpty(pageId)) {
                comicHistoryPage.put(comicInfo.getComicId(), comicInfo.getLastPageId());
            }
        }

        Gson g = new Gson();
        SharedPreferences.Editor prefsEditor = getReadHistoryPrefs(ctx).edit();
        prefsEditor.putString("key_history_index", g.toJson(historyIndexMap));
        prefsEditor.putString("key_history_comic", g.toJson(historyComicMap));
        prefsEditor.putString("key_history_page_index", g.toJson(comicHistoryPage));
        prefsEditor.apply();
    }

    //删除某一个阅读记录
    public static void removeHistoryComic(Context ctx, String comicId) {
        // Loads all three maps so that one comic can be removed from each and all three can be
        // written back together.
        final SharedPreferences prefs = getReadHistoryPrefs(ctx);
        String mapContent = prefs.getString("key_history_comic", null);
        String indexContent = prefs.getString("key_history_index", null);
        String indexPageContent = prefs.getString("key_history_page_index", null);
        Gson g = new Gson();
        Map<String, Pair<String, Long>> historyIndexMap = null;
        Map<String, ComicBean> historyComicMap = null;
        Map<String, String> comicIndexPageMap = null;

        // The index and comic maps are parsed only when both strings are present. Otherwise both
        // become empty below and the method returns early.
        if (!TextUtils.isEmpty(indexContent) && !TextUtils.isEmpty(mapContent)) {
            Type type = new TypeToken<Map<String, Pair<String, Long>>>() {
            }.getType();
            historyIndexMap = g.fromJson(indexContent, type);
            type = new TypeToken<Map<String, ComicBean>>() {
            }.getType();
            historyComicMap = g.fromJson(mapContent, type);
        }

        if (!TextUtils.isEmpty(indexPageContent)) {
            Type indexPageType = new TypeToken<Map<String, String>>() {
            }.getType();
            comicIndexPageMap = g.fromJson(indexPageContent, indexPageType);
        }

        if (historyIndexMap == null || historyComicMap == null) {
            historyIndexMap = new LinkedHashMap<>();
            historyComicMap = new LinkedHashMap<>();
        }
        if (comicIndexPageMap == null) {
            comicIndexPageMap = new HashMap<>();
        }
        // Whether the comic exists is judged only by the index map. If the id is missing there,
        // nothing is written, even if another map still holds it.
        if (!historyIndexMap.containsKey(comicId)) {
            return;
        }
        // Removes the id from all three maps before rewriting them, so the maps keep the same set
        // of comic ids.
        historyIndexMap.remove(comicId);
        historyComicMap.remove(comicId);
        comicIndexPageMap.remove(comicId);
        Gson g1 = new Gson();
        SharedPreferences.Editor prefsEditor = getReadHistoryPrefs(ctx).edit();
        prefsEditor.putString("key_history_index", g1.toJson(historyIndexMap));
        prefsEditor.putString("key_history_comic", g1.toJson(historyComicMap));
        prefsEditor.putString("key_history_page_index", g1.toJson(comicIndexPageMap));
        prefsEditor.apply();
    }

    /**
     * 记录已登录用户对某漫画的购买状态
     *
     * @param ctx         上下文
     * @param comicId     漫画ID
     * @param isRemoteBuy 是否已购买
     */
    public static void setBuyStatus(Context ctx, String comicId, boolean isRemoteBuy) {
        // Stored only for a logged-in user; otherwise the call does nothing.
        UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedIn()) {
            // The key joins comic and user ids with "-". Comic "12" and uid "7" give
            // "key_buy_status_comic_12-7", kept in the separate "sp_key_chapter" file.
            String key = buildKey(comicId, userManager.getUid());
            String prefKey = String.format("key_buy_status_comic_%s", key);
            final SharedPreferences.Editor editor = Prefs.getPreferences(ctx, "sp_key_chapter").edit();
            editor.putBoolean(prefKey, isRemoteBuy);
            editor.apply();
        }
    }

    /**
     * 翻转切换阅读亮度的标记
     *
     * @param ctx 上下文
     */
    public static void toggleReadLight(Context ctx) {
        // Stores the opposite of the current value. The default is true, so the first call writes
        // false.
        Prefs.getPreferences(ctx).edit().putBoolean("change_read_light", !isReadLightChanged(ctx)).apply();
    }

    /**
     * 是否切换过阅读亮度
     *
     * @param ctx 上下文
     */
    public static boolean isReadLightChanged(Context ctx) {
        return Prefs.getPreferences(ctx).getBoolean("change_read_light", true);
    }

    private static String buildKey(String comicId, String uid) {
        return comicId + "-" + uid;
    }

    /**
     * Index 0 is used when nothing is saved, and PageImageLoader.ImageQuality.fromIndex turns the
     * index into the quality.
     */
    public static PageImageLoader.ImageQuality getReadQuality(Context ctx) {
        int index = Prefs.getPreferences(ctx).getInt("key_read_quality", 0);
        return PageImageLoader.ImageQuality.fromIndex(index);
    }

    public static void setReadQuality(Context ctx, PageImageLoader.ImageQuality quality) {
        // Saved by enum ordinal, so reordering the ImageQuality constants changes what stored
        // values mean.
        int index = quality.ordinal();
        Prefs.getPreferences(ctx).edit().putInt("key_read_quality", index).apply();
    }

    public static PageImageLoader.ImageQuality getCacheQuality(Context ctx) {
        // Cache quality has its own key and is saved and read apart from read quality.
        int index = Prefs.getPreferences(ctx).getInt("key_cache_quality", 0);
        return PageImageLoader.ImageQuality.fromIndex(index);
    }

    public static void setCacheQuality(Context ctx, PageImageLoader.ImageQuality quality) {
        int index = quality.ordinal();
        Prefs.getPreferences(ctx).edit().putInt("key_cache_quality", index).apply();
    }

}
