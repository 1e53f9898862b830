package com.umeng.umzid.cache;

import java.io.IOException;

class ProgressInterceptor implements Interceptor {

    private ProgressListener listener;

    public ProgressInterceptor(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response a(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.a();
        Response originalResponse = chain.a(originalRequest);
        return originalResponse.i().a(new
          ProgressResponseBody(originalResponse.h(), listener)).a();
    }
}
