/*
 * Builds the app's single shared OkHttp client lazily, with double-checked locking on a volatile
 * field. Application interceptors run in the order added: optional logging, the dev-host rewrite
 * on dev channels, CommonInterceptor, then OfflineCacheInterceptor. OfflineCacheInterceptor
 * rewrites request cache headers before the disk cache is consulted.
 * RewriteCacheControlInterceptor sits first among the network interceptors, so it only sees
 * requests that reach the network, and it sets the Cache-Control the cache stores.
 */
package com.umeng.umzid.cache;

import android.content.Context;

import com.solmetec.mkzhd.business.dev.DevModePrefs;

import java.io.File;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.logging.HttpLoggingInterceptor;

public final class HttpClientProvider {

    private static volatile Call.Factory client;

    private HttpClientProvider() {
    }

    public static Call.Factory getClient(Context context) {
        if (client == null) {
            synchronized (HttpClientProvider.class) {
                if (client == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(30, TimeUnit.SECONDS);
                    builder.writeTimeout(30, TimeUnit.SECONDS);
                    builder.readTimeout(30, TimeUnit.SECONDS);
                    if (DebugLog.isEnabled()) {
                        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                        builder.interceptors().add(httpLoggingInterceptor);
                    }
                    // The cache lives in "responses" under the app files directory and holds up to
                    // 10 * 1024 * 1024 = 10485760 bytes.
                    builder.cache(new Cache(new File(context.getFilesDir(), "responses"), 10 * 1024 * 1024));

                    if (DevModePrefs.isDevChannel())
                        builder.interceptors().add(new DevHostInterceptor(context));
                    builder.interceptors().add(new CommonInterceptor());
                    builder.interceptors().add(new OfflineCacheInterceptor(context, 86400));
                    builder.networkInterceptors().add(0, new RewriteCacheControlInterceptor(300));
                    client = builder.build();
                }
            }
        }

        return client;
    }

}
