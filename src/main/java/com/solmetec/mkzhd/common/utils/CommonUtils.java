/*
 * Turns comma-separated category id strings into labels through CategoryTabs.categoryNames. It
 * also flags chapters as downloaded by matching them against cached chapter records, decides
 * whether the current user matches a posted targeting rule, and compares dotted version strings.
 * The methods are static and independent of each other. The one exception is
 * loadAndMarkDownloaded, which fetches cache records from CacheManager and hands them to
 * markDownloadedChapters.
 */
package com.solmetec.mkzhd.common.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.umeng.umzid.cache.FormatUtils;
import com.umeng.umzid.cache.ParseUtils;
import com.umeng.umzid.cache.Prefs;
import com.solmetec.library.utils.StringUtils;
import com.google.gson.JsonObject;
import com.solmetec.mkzhd.AppInitializer;
import com.solmetec.mkzhd.business.cache.data.CacheManager;
import com.solmetec.mkzhd.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkzhd.business.user.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class CommonUtils extends FormatUtils {

    /**
     * Always returns null, whatever context is passed.
     */
    public static String getChannelName(Context context) {
        return null;
    }

    /**
     * Looks only at the first three comma positions, not the first three valid labels. For
     * "3,99,x,1": 3 gives "恋爱", 99 has no label and is skipped, "x" fails to parse and is skipped,
     * and the loop breaks before 1, so the result is just ["恋爱"]. A null input returns null rather
     * than an empty list.
     */
    public static List<String> parseTagNames(String tagsStr) {
        List<String> tagNames = null;
        if (tagsStr != null) {
            String[] tags = tagsStr.split(",");
            tagNames = new ArrayList<>();
            for (int i = 0; i < tags.length; i++) {
                if (i >= 3) {
                    //default 3 tag
                    break;
                }
                try {
                    // Items are parsed as they stand, so a space around an id makes parseInt throw
                    // and the item is dropped silently.
                    int tagId = Integer.parseInt(tags[i]);
                    String name = CategoryTabs.categoryNames.get(tagId);
                    if (name != null) {
                        tagNames.add(name);
                    }
                } catch (NumberFormatException e) {
                }
            }
        }        
        return tagNames;
    }

    public static String getFirstTagName(String tagsStr) {
        String tagName = null;
        if (!TextUtils.isEmpty(tagsStr)) {
            String[] tags = tagsStr.split(",");
            // This check is needed because splitting a string made only of commas, such as ",",
            // yields an empty array.
            if (tags.length > 0) {
                try {
                    int firstTagId = Integer.parseInt(tags[0]);
                    String name = CategoryTabs.categoryNames.get(firstTagId);
                    if (name != null) {
                        tagName = name;
                    }
                } catch (NumberFormatException e) {
                }
            }
        }

        return tagName;
    }

    /**
     * Sets the download flag on every chapter in chapterList: true when its id belongs to a cache
     * record whose status is 50, false otherwise, so stale flags are cleared too. A null infos
     * leaves the chapters untouched.
     */
    public static void markDownloadedChapters(List<com.solmetec.mkzhd.bean.ChapterInfo> chapterList, List<ChapterCacheInfo> infos) {
        if (infos != null) {
            Set<Object> downloadedChapterIds = new HashSet<>();
            for (ChapterCacheInfo cacheInfo : infos) {
                if (cacheInfo != null) {
                    if (cacheInfo.getStatus() == 50) {
                        downloadedChapterIds.add(cacheInfo.getChapterId());
                    }
                }
            }

            for (com.solmetec.mkzhd.bean.ChapterInfo ch : chapterList) {
                // Matching goes through the set's equals, so the chapter id and the cache id must
                // agree in type as well as value.
                if (downloadedChapterIds.contains(ch.getChapterId())) {
                    ch.setDownload(true);
                } else {
                    ch.setDownload(false);
                }
            }
        }
    }

    public static void loadAndMarkDownloaded(List<com.solmetec.mkzhd.bean.ChapterInfo> chapterList, String cid) {
        // A null or empty chapter list skips the cache lookup entirely.
        if (chapterList != null && !chapterList.isEmpty()) {
            List<ChapterCacheInfo> infos = CacheManager.getChapterCaches(cid);
            markDownloadedChapters(chapterList, infos);  //标记已缓存的章节
        }
    }

    //UID或城市或设备或型号 满足一个则显示
    public static boolean isTargetUser(JsonObject postData) {
        // Tries four rules in order: user id, city, device model, then brand. It stops checking
        // once one matches. Each rule compares a local value against the posted value, either as
        // an exact match or as membership in a comma list.
        boolean isTargetUser = false;
        try {
            //uid指定12345--值为：12345;
            // 指定范围--值为：100~200;指定组合---值为：100,20,20,2
            String postUid  = postData.get("uid").getAsString();
            String settingsUid = UserManager.getInstance().getUid();
            String settingsCity = postData.get("citycode").getAsString();
            String userDevice = postData.get("device").getAsString();
            String userBrand = postData.get("brand").getAsString();

            if (StringUtils.isNotEmpty(settingsUid) && StringUtils.isNotEmpty(postUid)) {
                if (postUid.equals(settingsUid)) {
                    isTargetUser = true;
                } else if (postUid.contains("~") && postUid.length() >= 3) {
                    String[] uidRangeStrs = postUid.split("~");
                    int startUid = ParseUtils.parseIntOr(uidRangeStrs[0], 0);
                    int endUid = ParseUtils.parseIntOr(uidRangeStrs[1], 0);
                    int uid = ParseUtils.parseIntOr(settingsUid, 0);
                    if (uid >= startUid && uid <= endUid) {
                        isTargetUser = true;
                    }
                } else {
                    // List items are compared whole and untrimmed, so "100, 20" matches only "100"
                    // and " 20".
                    List<String> uidList = Arrays.asList(postUid.split(","));
                    if (uidList.contains(settingsUid)) {
                        isTargetUser = true;
                    }
                }
            }
            if (!isTargetUser) {
                try {
                    String currentCity = Prefs.getString("city_code", "");
                    if (StringUtils.isNotEmpty(currentCity) && StringUtils.isNotEmpty(settingsCity)) {
                        if (currentCity.equals(settingsCity)) {
                            isTargetUser = true;
                        } else {
                            List<String> cityList = Arrays.asList(settingsCity.split(","));
                            if (cityList.contains(currentCity)) {
                                isTargetUser = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    // An error while reading the saved city returns at once, and the device and
                    // brand rules are never tried.
                    return isTargetUser;
                }
            }
            
            if (!isTargetUser) {
                String currentDevice = AppInitializer.deviceModel;
                if (StringUtils.isNotEmpty(currentDevice) && StringUtils.isNotEmpty(userDevice)) {
                    if (currentDevice.equals(userDevice)) {
                        isTargetUser = true;
                    } else {
                        List<String>  deviceList = Arrays.asList(userDevice.split(","));
                        if (deviceList.contains(currentDevice)) {
                            isTargetUser = true;
                        }
                    }
                }
            }
            if (!isTargetUser) {
                String currentBrand = Build.BRAND;
                if (StringUtils.isNotEmpty(currentBrand) && StringUtils.isNotEmpty(userBrand)) {
                    if (currentBrand.equals(userBrand)) {
                        isTargetUser = true;
                    } else {
                        List<String>  brandList = Arrays.asList(userBrand.split(","));
                        if (brandList.contains(currentBrand)) {
                            isTargetUser = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return isTargetUser;
    }


    /**
     * 版本号比较
     *
     * @param version1
     * @param version2
     * @return 0代表相等，1代表version1大于version2，2代表version1小于version2，任一为空时返回-1
     */
    public static int compareVersion(String version1, String version2) {
        if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2))
            return -1;
        // Segments are compared as numbers from the left. For "1.2.10" against "1.2.9" the diffs
        // are 0, 0, then 1, so the result is 1. A non-numeric segment makes Integer.valueOf throw
        // NumberFormatException, which is not caught here.
        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        int idx = 0;
        int minLen = Math.min(versionArr1.length, versionArr2.length);
        int diff = 0;
        while (idx < minLen
                && (diff = Integer.valueOf(versionArr1[idx])
                - Integer.valueOf(versionArr2[idx])) == 0) {
            ++idx;
        }
        // When all shared segments are equal, the longer string counts as greater, so "1.2"
        // against "1.2.0" returns 2.
        diff = (diff != 0) ? diff : versionArr1.length - versionArr2.length;
        if (diff > 0) {
            return 1;
        } else if (diff < 0) {
            return 2;
        } else {
            return 0;
        }
    }
}
