/*
 * Network interceptor that overwrites the Cache-Control header of responses fetched from the
 * network. That header decides how long the HTTP cache treats the response as fresh.
 */
package com.umeng.umzid.cache;

import android.text.TextUtils;

import java.io.IOException;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RewriteCacheControlInterceptor implements Interceptor {

    private int maxAgeSeconds;

    public RewriteCacheControlInterceptor(int maxAgeSeconds) {
        this.maxAgeSeconds = maxAgeSeconds;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // The value is consumed before branching, so the thread-local is cleared on every pass,
        // even when the value goes unused.
        int threadMaxAge = CacheControlUtil.consumeThreadMaxAge();
        boolean hasControlHeader = !TextUtils.isEmpty(request.header("Cache-Control"));
        Response originalResponse;
        if (!hasControlHeader) {//request完全不做控制时，应用默认控制
            request = request.newBuilder().build();
            originalResponse = chain.proceed(request);
            // A request without Cache-Control gets a public response with max-age set to
            // maxAgeSeconds, which HttpClientProvider sets to 300.
            return originalResponse.newBuilder()
                    .header("Cache-Control", "public, max-age=" + maxAgeSeconds) //make it cache-able
                    .build();

        } else {
            //请求的控制头
            request = request.newBuilder().build();
            originalResponse = chain.proceed(request);
            // A positive thread value, such as 300 from "net-60-300", takes priority. Otherwise
            // the request's own header is copied onto the response.
            if (threadMaxAge > 0) {
                return originalResponse.newBuilder()
                        .header("Cache-Control", "public, max-age=" + threadMaxAge)
                        .build();
            } else {
                return originalResponse.newBuilder()
                        .header("Cache-Control", request.header("Cache-Control"))
                        .build();
            }
        }
    }
}
