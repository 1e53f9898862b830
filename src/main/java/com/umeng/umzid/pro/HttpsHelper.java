/*
 * Offers two blocking HTTP helpers that return a response body as a string, or "" on the failures
 * they catch. request opens an HttpsURLConnection with a TLS context on the default trust
 * managers, optionally writes a UTF-8 form body, and joins the response lines. get fetches a URL
 * with a new OkHttpClient. Both block the calling thread, so on Android they must run off the main
 * thread.
 */
package com.umeng.umzid.pro;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class HttpsHelper {

    public static String request(String requestUrl, String requestMethod,
                                 String outputStr) {
        // Lines are appended with no separator because readLine strips line endings, so a body
        // "a\nb" comes back as "ab".
        StringBuffer b = new StringBuffer();
        try {
            // 创建SSLContext对象，并使用系统默认的信任管理器初始化
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key and trust managers make init fall back to the platform defaults, so server
            // certificates are checked the usual way.
            sslContext.init(null, null, new java.security.SecureRandom());
            // 从上述SSLContext对象中得到SSLSocketFactory对象
            SSLSocketFactory ssf = sslContext.getSocketFactory();

            URL url = new URL(requestUrl);
            HttpsURLConnection httpUrlConn = (HttpsURLConnection) url
                    .openConnection();
            httpUrlConn.setSSLSocketFactory(ssf);

            httpUrlConn.setDoOutput(true);
            httpUrlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpUrlConn.setDoInput(true);
            httpUrlConn.setUseCaches(false);
            // 设置请求方式（GET/POST）
            httpUrlConn.setRequestMethod(requestMethod);
            // The connection is opened before the body is written; getOutputStream then writes
            // into this open connection.
            httpUrlConn.connect();
            // 向服务端输出流写入数据
            if (outputStr != null) {
                OutputStream outSteam = httpUrlConn.getOutputStream();
                outSteam.write(outputStr.getBytes("UTF-8"));
                outSteam.close();
            }
            // 从输入流读取返回内容
            InputStream inputStream = httpUrlConn.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(
                    inputStream, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(
                    inputStreamReader);

            String str = null;
            while ((str = bufferedReader.readLine()) != null) {
                b.append(str);
            }
            // 释放资源
            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();
            httpUrlConn.disconnect();
            // Only the success path returns here; every caught exception falls through to the ""
            // below, so callers cannot tell an empty body from an error.
            return b.toString();
        } catch (ConnectException ce) {
            // This handler must come before the general Exception handler because ConnectException
            // is a subclass of it.
            Log.e("https", "Weixin server connection timed out.");
        } catch (Exception e) {
            Log.e("https", "https request error:{}", e);
        }
        return "";

    }

    public static String get(String url) {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        String res = "";
        try {
            // execute() runs the call synchronously on the calling thread.
            Response response = okHttpClient.newCall(request).execute();
            res = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            res = "";
        }
        return res;
    }

}
