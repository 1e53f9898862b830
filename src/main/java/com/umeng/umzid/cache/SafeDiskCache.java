/*
 * Wraps Glide's DiskLruCacheWrapper. The factory builds one instance each time Glide calls
 * build(), and the constructor records that instance in a static SparseArray keyed by id, where
 * findInstance can fetch it. The real cache is created lazily on the first get, put, delete or
 * clear. getCurrentSize walks the directory itself and never opens the cache.
 */
package com.umeng.umzid.cache;

import android.util.SparseArray;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import java.io.File;

/**
 * A Glide disk cache registered under an id, so that code outside Glide can measure, clear or
 * delete entries of it (id 2 is the offline comic cache). Failures of the underlying cache are
 * caught: a broken cache reads as empty instead of crashing the image loads.
 */
public class SafeDiskCache implements DiskCache {

    /**
     * Guarded by its own monitor. A later cache with the same id replaces the earlier one, and
     * entries are never removed.
     */
    private static final SparseArray<SafeDiskCache> INSTANCES = new SparseArray<>();

    private final File directory;
    private final long maxSize;
    private DiskCache cache;

    /**
     * Creates the cache in directory, limited to maxSize bytes, and registers it under id.
     */
    public SafeDiskCache(int id, File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
        synchronized (INSTANCES) {
            INSTANCES.put(id, this);
        }
    }

    /**
     * A factory for GlideBuilder.setDiskCache that builds and registers the cache with this id.
     */
    public static DiskCache.Factory factory(final int id, final File directory, final long maxSize) {
        return new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                return new SafeDiskCache(id, directory, maxSize);
            }
        };
    }

    /**
     * The cache registered under id, or null when none is.
     */
    public static SafeDiskCache findInstance(int id) {
        synchronized (INSTANCES) {
            return INSTANCES.get(id);
        }
    }

    /**
     * synchronized makes concurrent first callers share one DiskLruCacheWrapper. If create throws,
     * cache stays null and the next call tries again.
     */
    private synchronized DiskCache getCache() {
        if (cache == null) {
            cache = DiskLruCacheWrapper.create(directory, maxSize);
        }
        return cache;
    }

    /**
     * Bytes the cache files take now.
     */
    public long getCurrentSize() {
        // Measures the files on disk recursively instead of asking the cache, so it works before
        // the cache has been opened. A missing directory gives 0.
        return sizeOf(directory);
    }

    public long getMaxSize() {
        return maxSize;
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0L;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0L;
        // listFiles returns null when the folder cannot be read. Such a folder counts as 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    @Override
    public File get(Key key) {
        try {
            return getCache().get(key);
        } catch (RuntimeException e) {
            DebugLog.logError(e);
            return null;
        }
    }

    @Override
    public void put(Key key, Writer writer) {
        try {
            getCache().put(key, writer);
        } catch (RuntimeException e) {
            DebugLog.logError(e);
        }
    }

    @Override
    public void delete(Key key) {
        try {
            getCache().delete(key);
        } catch (RuntimeException e) {
            DebugLog.logError(e);
        }
    }

    @Override
    public void clear() {
        try {
            getCache().clear();
        } catch (RuntimeException e) {
            DebugLog.logError(e);
        }
    }
}
