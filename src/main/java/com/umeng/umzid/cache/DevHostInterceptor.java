/*
 * OkHttp interceptor that redirects requests aimed at the hard-coded API base URL to a developer
 * host when one is set. The host is read from DevModePrefs at construction and read again whenever
 * the "sp_key_dev" preferences change, so a new host takes effect without rebuilding the client.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solmetec.mkzhd.business.dev.DevModePrefs;

import java.io.IOException;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DevHostInterceptor implements SharedPreferences.OnSharedPreferenceChangeListener, Interceptor {
    private String devHost;
    private Context context;

    public DevHostInterceptor(Context context) {
        super();
        this.context = context;
        Prefs.getPreferences(context, "sp_key_dev").registerOnSharedPreferenceChangeListener(this);
        devHost = DevModePrefs.getDevHost(context);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String originalUrl = request.url().toString();
        String newUrl = originalUrl;
        // Every occurrence of the base URL in the full URL string is replaced. An empty devHost
        // leaves the URL unchanged.
        if (originalUrl.contains("https://api.comicapp.example/") && !TextUtils.isEmpty(devHost)) {
            newUrl = originalUrl.replace("https://api.comicapp.example/", devHost);
        }
        return chain.proceed(request.newBuilder().url(newUrl).build());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        devHost = DevModePrefs.getDevHost(context);
    }
}
