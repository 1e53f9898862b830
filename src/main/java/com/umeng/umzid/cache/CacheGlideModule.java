/*
 * Sets Glide up in two ways: a size-capped disk cache built by SafeDiskCache.factory, and a String
 * loader placed in front of Glide's own ones. That loader takes only URLs that
 * PageImageLoader.isForCache accepts, downloads them from the full URL and stores them under the
 * key from PageImageLoader.getCleanUrl; all other strings fall through to the loaders registered
 * after it.
 */
package com.umeng.umzid.cache;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Gives Glide the disk cache the offline cache and its size checks find as SafeDiskCache 2, in
 * StorageUtils' cache folder, and keeps the pages CacheService downloads (URLs marked for_cache=1)
 * under their URL without the mark, as the reader and CacheManager.deleteChapterPages look them
 * up. Named in the manifest's GlideModule meta-data.
 */
public class CacheGlideModule implements GlideModule {
    /**
     * 1 GiB: 1024 * 1024 * 1024 = 1073741824 bytes, computed as a long.
     */
    private static final long MAX_SIZE = 1024L * 1024 * 1024;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(SafeDiskCache.factory(2, StorageUtils.getCacheDir(context), MAX_SIZE));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // prepend puts this factory before the default String loaders, so its handles() is asked
        // first.
        registry.prepend(String.class, InputStream.class, new ModelLoaderFactory<String, InputStream>() {
            @Override
            public ModelLoader<String, InputStream> build(MultiModelLoaderFactory factory) {
                return new ForCacheLoader(factory.build(GlideUrl.class, InputStream.class));
            }

            @Override
            public void teardown() {
            }
        });
    }

    private static class ForCacheLoader implements ModelLoader<String, InputStream> {
        private final ModelLoader<GlideUrl, InputStream> urlLoader;

        ForCacheLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
            this.urlLoader = urlLoader;
        }

        @Override
        public LoadData<InputStream> buildLoadData(String model, int width, int height, Options options) {
            final String key = PageImageLoader.getCleanUrl(model);
            // Only the cache key is overridden: the request still goes to the full model URL,
            // while the stored entry is filed under the cleaned key.
            return urlLoader.buildLoadData(new GlideUrl(model) {
                @Override
                public String getCacheKey() {
                    return key;
                }
            }, width, height, options);
        }

        @Override
        public boolean handles(String model) {
            return PageImageLoader.isForCache(model);
        }
    }
}
