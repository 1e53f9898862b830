/*
 * Rewrites each request's Cache-Control according to connectivity before the HTTP cache sees it. A
 * request without the header is left alone online; offline, it may use a cached response up to
 * maxAgeSeconds stale. The custom value "no-control" is removed when online and treated like the
 * offline default otherwise. A "net-<maxAge>-<maxStale>" value becomes a real max-age, and
 * maxStale is stored in the thread-local for RewriteCacheControlInterceptor to consume on the same
 * thread.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.CacheControl;

public class OfflineCacheInterceptor implements Interceptor {
    private Context context;
    private int maxAgeSeconds;

    public OfflineCacheInterceptor(Context context, int maxAgeSeconds) {
        this.context = context;
        this.maxAgeSeconds = maxAgeSeconds;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String cacheControl = request.header("Cache-Control");
        if (TextUtils.isEmpty(cacheControl)) { //默认控制
            if (!NetworkUtil.isConnected(context)) { // 无网络时，强制使用缓存
                // max-age is effectively unlimited and max-stale is maxAgeSeconds. With the 86400
                // set in HttpClientProvider, a response up to a day past its freshness may be
                // served.
                CacheControl cacheControlNew = new CacheControl.Builder()
                        .maxAge(Integer.MAX_VALUE, TimeUnit.SECONDS)
                        .maxStale(maxAgeSeconds, TimeUnit.SECONDS)
                        .build();

                Request newRequest = request.newBuilder()
                        .cacheControl(cacheControlNew)
                        .build();
                return chain.proceed(newRequest);
            }
        } else {
            if ("no-control".equals(cacheControl)) { //自定义：忽略缓存控制
                Request.Builder builder = request.newBuilder();
                if (NetworkUtil.isConnected(context)) { //有网络
                    builder.removeHeader("Cache-Control");
                } else { //无网络
                    CacheControl cacheControlNew = new CacheControl.Builder()
                            .maxAge(Integer.MAX_VALUE, TimeUnit.SECONDS)
                            .maxStale(maxAgeSeconds, TimeUnit.SECONDS)
                            .build();
                    builder.cacheControl(cacheControlNew);
                }
                return chain.proceed(builder.build());
            } else if (cacheControl.startsWith("net-")) { //自定义：有网络使用该缓存
                Request.Builder builder = request.newBuilder();
                // For "net-60-300", netTime is {60, 300}. Online, the request accepts a cached
                // copy up to 60 seconds old; offline, up to 300.
                int[] netTime = CacheControlUtil.parseNetHeader(cacheControl);
                if (NetworkUtil.isConnected(context)) { //有网络
                    CacheControl controlNew = new CacheControl.Builder()
                            .maxAge(netTime[0], TimeUnit.SECONDS)
                            .build();
                    // When the request reaches the network, RewriteCacheControlInterceptor stores
                    // the response with max-age equal to maxStale.
                    CacheControlUtil.setThreadMaxAge(netTime[1]);
                    builder.cacheControl(controlNew);
                    return chain.proceed(builder.build());
                } else { //无网络
                    CacheControl control = new CacheControl.Builder()
                            .maxAge(netTime[1], TimeUnit.SECONDS)
                            .build();
                    CacheControlUtil.setThreadMaxAge(netTime[1]);
                    builder.cacheControl(control);
                    return chain.proceed(builder.build());
                }
            }
        }

        // Any other explicit header passes through unchanged, as does a request without a header
        // when online.
        return chain.proceed(request);
    }
}
