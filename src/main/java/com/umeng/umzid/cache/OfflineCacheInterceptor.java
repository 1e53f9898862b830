package com.umeng.umzid.cache;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class OfflineCacheInterceptor implements Interceptor {
    private Context context;
    private int maxAgeSeconds;

    public OfflineCacheInterceptor(Context context, int maxAgeSeconds) {
        this.context = context;
        this.maxAgeSeconds = maxAgeSeconds;
    }

    @Override
    public Response a(Interceptor.Chain chain) throws IOException {
        Request request = chain.a();
        String cacheControl = request.a("Cache-Control");
        if (TextUtils.isEmpty(cacheControl)) { //默认控制
            if (!NetworkUtil.isConnected(context)) { // 无网络时，强制使用缓存
                CacheControl cacheControlNew = new CacheControl.Builder()
                        .a(Integer.MAX_VALUE, TimeUnit.SECONDS)
                        .b(maxAgeSeconds, TimeUnit.SECONDS)
                        .c();

                Request newRequest = request.e()
                        .a(cacheControlNew)
                        .b();
                return chain.a(newRequest);
            }
        } else {
            if ("no-control".equals(cacheControl)) { //自定义：忽略缓存控制
                Request.Builder builder = request.e();
                if (NetworkUtil.isConnected(context)) { //有网络
                    builder.b("Cache-Control");
                } else { //无网络
                    CacheControl cacheControlNew = new CacheControl.Builder()
                            .a(Integer.MAX_VALUE, TimeUnit.SECONDS)
                            .b(maxAgeSeconds, TimeUnit.SECONDS)
                            .c();
                    builder.a(cacheControlNew);
                }
                return chain.a(builder.b());
            } else if (cacheControl.startsWith("net-")) { //自定义：有网络使用该缓存
                Request.Builder builder = request.e();
                int[] netTime = CacheControlUtil.parseNetHeader(cacheControl);
                if (NetworkUtil.isConnected(context)) { //有网络
                    CacheControl controlNew = new CacheControl.Builder()
                            .a(netTime[0], TimeUnit.SECONDS)
                            .c();
                    CacheControlUtil.setThreadMaxAge(netTime[1]);
                    builder.a(controlNew);
                    return chain.a(builder.b());
                } else { //无网络
                    CacheControl control = new CacheControl.Builder()
                            .a(netTime[1], TimeUnit.SECONDS)
                            .c();
                    CacheControlUtil.setThreadMaxAge(netTime[1]);
                    builder.a(control);
                    return chain.a(builder.b());
                }
            }
        }

        return chain.a(request);
    }
}
