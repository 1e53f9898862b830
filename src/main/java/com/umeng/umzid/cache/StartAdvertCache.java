/*
 * Keeps the start advert on disk and decides when it may be shown. The advert is written as UTF-8
 * JSON to the file start_advert in the app-private ad directory. Its content images are downloaded
 * with Glide into the same directory as files named by list index, 0, 1 and so on, and the logo as
 * logo; getAdFile resolves those names. Showing is limited by the advert's start and end time and
 * by a per-day counter in preferences keyed by day of year, which incrementShowCount raises and
 * clearOldShowCounts prunes.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.solmetec.mkzhd.bean.StartAdvert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.solmetec.library.utils.StringUtils;

public final class StartAdvertCache {

    /**
     * 读取广告配置
     */
    public static StartAdvert readStartAdvert(Context context) {
        final String fileName = "start_advert";
        File dir = context.getDir("ad", Context.MODE_PRIVATE);
        dir.mkdirs();
        File f = new File(dir, fileName);
        JsonReader reader = null;
        StartAdvert entity;
        try {
            // An IOException or an error from parsing the content gives null.
            reader = new JsonReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
            entity = (StartAdvert) new Gson().fromJson(reader, StartAdvert.class);
            return entity;
        } catch (IOException | JsonParseException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void saveStartAdvert(Context context, StartAdvert entity) {
        // An advert without an id is neither written nor has its images downloaded.
        if (entity == null || TextUtils.isEmpty(entity.getId())) {
            return;
        }
        String fileName = "start_advert";
        File dir = context.getDir("ad", Context.MODE_PRIVATE);
        dir.mkdirs();
        File f = new File(dir, fileName);
        JsonWriter writer = null;
        try {
            writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8"));
            new Gson().toJson(entity, StartAdvert.class, writer);
        } catch (IOException ignored) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Blocks on each download in turn, so this call returns only after every image has been
        // fetched or has failed.
        downloadImages(context, entity);
    }

    private static void downloadImages(Context context, StartAdvert entity) {
        List<StartAdvert.AdContent> list = entity.getContent();
        if (list == null || list.isEmpty()) {
            return;
        }
        File dir = context.getDir("ad", Context.MODE_PRIVATE);
        for (int i = 0; i < list.size(); i++) {
            String url = PageImageLoader.appendSuffixForUrl(list.get(i).getUrl(), "!banner-800-x");
            Future futureTarget = Glide.with(context)
                    .download(url)
                    .submit();
            try {
                File src = (File) futureTarget.get();
                // Names follow list order, so the image for entry i is read back with
                // getAdFile(context, String.valueOf(i)); a failed download only skips that index.
                FileUtils.copyFile(src, new File(dir, i + ""));
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }
        if (StringUtils.isNotEmpty(entity.getLogoUrl())) {
            String url = PageImageLoader.appendSuffixForUrl(entity.getLogoUrl(), "!banner-800-x");
            Future futureTarget = Glide.with(context)
                    .download(url)
                    .submit();
            try {
                File src = (File) futureTarget.get();
                FileUtils.copyFile(src, new File(dir, "logo"));
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    public static File getAdFile(Context context, String fileName) {
        File dir = context.getDir("ad", Context.MODE_PRIVATE);
        return new File(dir, fileName);
    }

    /**
     * A showCount of 0 means no daily limit; otherwise today's counter must be below it, e.g. with
     * showCount 3 the advert shows while the counter is 0, 1 or 2 and stops after the third
     * incrementShowCount.
     */
    public static boolean isAdShowable(Context context, StartAdvert entry) {
        if (entry == null) {
            return false;
        }
        // Times are compared in seconds since the epoch, so the advert's start and end times must
        // be in seconds; both ends count as inside the window.
        long time = System.currentTimeMillis() / 1000;
        return time >= entry.getStartTime() && time <= entry.getEndTime()
                && (entry.getShowCount() == 0 || Prefs.getPreferences(context).getInt(String.format("mkz_startad_count_%d", CalendarUtils.getInstance().get(Calendar.DAY_OF_YEAR)), 0) < entry.getShowCount());
    }

    public static void incrementShowCount(Context context) {
        // Uses the same key format as isAdShowable, so the two must change together.
        String key = String.format("mkz_startad_count_%d", CalendarUtils.getInstance().get(Calendar.DAY_OF_YEAR));
        SharedPreferences prefs = Prefs.getPreferences(context);
        int value = prefs.getInt(key, 0) + 1;
        prefs.edit().putInt(key, value).apply();
    }

    public static void clearOldShowCounts(Context context) {
        SharedPreferences prefs = Prefs.getPreferences(context);
        // Removes the counters for day numbers 0 up to two days ago and keeps yesterday's and
        // today's; e.g. on day 100 lastDay is 99, and keys 0 to 98 are removed.
        int lastDay = CalendarUtils.getInstance().get(Calendar.DAY_OF_YEAR) - 1;
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < lastDay; i++) {
            editor.remove(String.format("mkz_startad_count_%d", i));
        }
        editor.apply();
    }
}
