/*
 * OkHttp interceptor that normalizes each outgoing request. rewriteRequest first puts form-body or
 * query parameters into name order, so the same parameters always serialize the same way whatever
 * order the caller added them in. intercept then adds fixed device and app headers from
 * AppInitializer and DensityUtils, plus a uid header for two specific host prefixes. Both changes
 * are made on the rewritten request, so they reach chain.proceed together.
 */
package com.umeng.umzid.pro;

import android.text.TextUtils;

import com.solmetec.mkzhd.AppInitializer;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.umeng.umzid.cache.DebugLog;

import java.io.IOException;
import java.util.Iterator;
import java.util.TreeMap;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetStatisticsInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        //将请求的参数排序
        request = rewriteRequest(request);

        Request.Builder builder = request.newBuilder();
        // header() replaces any header already present under the same name instead of adding a
        // second one.
        builder.header("device-udid", AppInitializer.appToken);
        builder.header("device-name", AppInitializer.deviceModel);
        builder.header("device-resolution", DensityUtils.screenSize);
        builder.header("platform", "Android");
        builder.header("system-name", "Android");
        builder.header("system-version", String.valueOf(android.os.Build.VERSION.SDK_INT));
        builder.header("app-id", "YOUR_APP_ID");
        builder.header("app-version", AppInitializer.appVersion);
        builder.header("device-utm", AppInitializer.channel);

        try {

            String url = request.url().toString();

            // Only URLs starting with one of these two prefixes get a uid header, and a user with
            // an empty uid is sent as "0".
            if (url.startsWith("https://recommend.comics.example/") || url.startsWith("https://information.comics.example/")) {
                if (TextUtils.isEmpty(UserManager.getInstance().getUid())) {
                    builder.header("uid", "0");
                } else {
                    builder.header("uid", UserManager.getInstance().getUid());
                }
            }
        } catch (Exception e) {
            DebugLog.logDebugWithTag("DataOpt", "NetStatisticsInterceptor 拼接异常");
        }
        return chain.proceed(builder.build());
    }

    /**
     * 将请求的参数排序
     */
    public Request rewriteRequest(Request request) {
        RequestBody oldRequestBody = null;
        //POST请求参数在body里面，所以这里强转一下FormBody
        if ("POST".equals(request.method())) {
            oldRequestBody = request.body();
            if (oldRequestBody instanceof FormBody) {
                Request.Builder builder = request.newBuilder();
                FormBody.Builder bodyBuilder = new FormBody.Builder();
                FormBody formRequestBody = (FormBody) oldRequestBody;
                int size = formRequestBody.size();


                if (size == 0) {
                    // An empty form is replaced by a body holding a single "data" field with an
                    // empty value.
                    bodyBuilder.add("data", "");
                } else {
                    // TreeMap orders names by case-sensitive String.compareTo, so "Zeta" sorts
                    // before "alpha"; a repeated form name keeps only its last value.
                    TreeMap<String, String> treeMap = new TreeMap<>();
                    for (int i = 0; i < size; i++) {
                        // Encoded names and values are added back through addEncoded(), so they
                        // are not encoded a second time.
                        treeMap.put(formRequestBody.encodedName(i), formRequestBody.encodedValue(i));
                    }
                    for (Object key : treeMap.keySet()) {
                        bodyBuilder.addEncoded(key.toString(), treeMap.get(key.toString()).toString());
                    }
                }
                // builder came from the original request, so its URL and headers carry over and
                // only the body is swapped.
                request = builder.post(bodyBuilder.build()).build();
            }
        } else {
            //GET请求参数在地址上
            String url = request.url().toString();
            // strings[0] is the URL before the query and strings[1] the query itself; a URL
            // without "?" leaves the TreeMap empty and keeps its base.
            String[] strings = url.split("[?]");
            TreeMap<String, String> treeMap = new TreeMap<>();
            if (strings.length > 1) {
                String[] strings2 = strings[1].split("&");
                for (String s : strings2) {
                    String[] strings3 = s.split("=", 2);
                    // Each pair is kept whole under its name; a repeated name keeps all its pairs
                    // in their original order.
                    if (!s.isEmpty()) {
                        // Tracing "b=2&a=1&b=0": b maps to "b=2", a to "a=1", then b grows to
                        // "b=2&b=0", giving "a=1&b=2&b=0" once joined; an empty piece from "&&" is
                        // skipped.
                        String old = treeMap.get(strings3[0]);
                        treeMap.put(strings3[0], old == null ? s : old + "&" + s);
                    }
                }
            }
            StringBuilder builder = new StringBuilder();
            Iterator iterator = treeMap.keySet().iterator();
            int size = treeMap.size();
            int i = 0;
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                String value = treeMap.get(key).toString();
                // The separator follows every entry but the last, so the rebuilt query has no
                // trailing "&".
                if (i < size - 1) {
                    builder.append(value + "&");
                } else {
                    builder.append(value);
                }
                i++;
            }
            Request.Builder newBuilder = request.newBuilder();
            // When no pairs were collected the URL is rebuilt without any "?", so a URL ending in
            // a bare "?" comes back without it.
            if (TextUtils.isEmpty(builder)) {
                newBuilder.url(strings[0]);
            } else {
                newBuilder.url(strings[0] + "?" + builder);
            }
            request = newBuilder.build();
        }
        return request;
    }
}
