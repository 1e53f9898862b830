/*
 * Wraps every response body in a ProgressResponseBody so the listener hears about each read as the
 * body is consumed. The interceptor reads nothing itself, so progress advances only while the
 * caller reads.
 */
package com.umeng.umzid.cache;

import java.io.IOException;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class ProgressInterceptor implements Interceptor {

    private ProgressListener listener;

    public ProgressInterceptor(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Response originalResponse = chain.proceed(originalRequest);
        return originalResponse.newBuilder().body(new
          ProgressResponseBody(originalResponse.body(), listener)).build();
    }
}
