package com.umeng.umzid.cache;

import android.text.TextUtils;

import java.io.IOException;

public class RewriteCacheControlInterceptor implements Interceptor {

    private int maxAgeSeconds;

    public RewriteCacheControlInterceptor(int maxAgeSeconds) {
        this.maxAgeSeconds = maxAgeSeconds;
    }

    @Override
    public Response a(Interceptor.Chain chain) throws IOException {
        Request request = chain.a();
        int threadMaxAge = CacheControlUtil.consumeThreadMaxAge();
        boolean hasControlHeader = !TextUtils.isEmpty(request.a("Cache-Control"));
        Response originalResponse;
        if (!hasControlHeader) {//request完全不做控制时，应用默认控制
            request = request.e().b();
            originalResponse = chain.a(request);
            return originalResponse.i()
                    .a("Cache-Control", "public, max-age=" + maxAgeSeconds) //make it cache-able
                    .a();

        } else {
            //请求的控制头
            request = request.e().b();
            originalResponse = chain.a(request);
            if (threadMaxAge > 0) {
                return originalResponse.i()
                        .a("Cache-Control", "public, max-age=" + threadMaxAge)
                        .a();
            } else {
                return originalResponse.i()
                        .a("Cache-Control", request.a("Cache-Control"))
                        .a();
            }
        }
    }
}
