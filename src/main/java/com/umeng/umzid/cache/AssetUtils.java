/*
 * Copies an asset stream into memory in 4 KB chunks and decodes the bytes as UTF-8, logging and
 * returning null on any read failure.
 */
package com.umeng.umzid.cache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files shipped in the app's assets.
 */
public final class AssetUtils {

    private AssetUtils() {
    }

    /**
     * The whole asset at the given path (e.g. "categorymenu/x.json") as UTF-8 text, or null when it
     * cannot be read.
     */
    public static String readText(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream; each pass writes only the n bytes just
            // read, so a short final chunk adds no stale bytes.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            DebugLog.logError("AssetUtils: cannot read " + path + ": " + e);
            return null;
        } finally {
            // Runs on both paths, so the stream is closed even after a failure; an error while
            // closing is dropped.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
