/*
 * Copies each outgoing request, sets six identifying headers on the copy and passes it down the
 * chain, so every call made through a client that holds this interceptor carries them.
 */
package com.umeng.umzid.cache;

import android.os.Build;

import com.solmetec.mkzhd.AppInitializer;

import java.io.IOException;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app's common headers (platform, system version, app version, channel, device id and
 * model from AppInitializer) to every request of the shared client. The names are the ones
 * pro/NetStatisticsInterceptor sends. A value AppInitializer has not filled yet is left out, since
 * OkHttp refuses a null header value.
 */
public class CommonInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // header() replaces any value already set under the same name, so a caller's own header of
        // that name is overwritten rather than duplicated.
        builder.header("platform", "Android");
        builder.header("system-version", String.valueOf(Build.VERSION.SDK_INT));
        putHeader(builder, "app-version", AppInitializer.appVersion);
        putHeader(builder, "device-utm", AppInitializer.channel);
        putHeader(builder, "device-udid", AppInitializer.appToken);
        putHeader(builder, "device-name", AppInitializer.deviceModel);
        return chain.proceed(builder.build());
    }

    /**
     * Values are read on every request, so each header starts to appear once AppInitializer has
     * filled its field.
     */
    private static void putHeader(Request.Builder builder, String name, String value) {
        if (value != null) {
            builder.header(name, value);
        }
    }
}
