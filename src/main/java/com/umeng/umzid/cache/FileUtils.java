/*
 * Static helpers for the app's file handling: whole files read and written as UTF-8 text, a
 * buffered stream copy, the folder for offline comics, and byte counts as readable sizes. The
 * methods share no state, and each opens and closes its own streams.
 */
package com.umeng.umzid.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Whole-file text reading and writing.
 */
public final class FileUtils {

    public static String readFileText(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the length reported before reading. If the file is shorter
            // by then, the loop stops at end of stream and only the bytes actually read are
            // decoded.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                // read returns -1 at end of stream; without this break, the loop would spin
                // forever on a file shorter than its reported length.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        }
    }

    public static void writeFileText(File file, String text) throws IOException {
        // FileOutputStream truncates an existing file, so the text replaces the old content
        // instead of being appended.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Copies src over dest. An IOException is printed and reported as false, not thrown.
     */
    public static boolean copyFile(File src, File dest) {
        try (FileInputStream in = new FileInputStream(src);
             FileOutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The folder that holds the offline comic cache: "comic_cache" in the app's external cache
     * folder, or in its internal cache folder when no external storage is mounted.
     */
    public static File getCacheDir(android.content.Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "comic_cache");
        // mkdirs also creates missing parent folders. Its result is not checked, so the folder may
        // still be absent if creation failed.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * A byte count as text in the largest fitting unit with two decimals, e.g. 1536 -> "1.50KB",
     * 3221225472 -> "3.00GB"; below 1024 bytes it reads "512B".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        // The loop stops at TB, so larger sizes stay in that unit: 2^50 bytes gives "1024.00TB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal separator whatever the device locale.
        return String.format(java.util.Locale.US, "%.2f%s", value, units[unit]);
    }
}
