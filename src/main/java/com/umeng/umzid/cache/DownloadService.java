/*
 * Retrofit endpoint that GETs an absolute URL and streams the body instead of buffering it.
 */
package com.umeng.umzid.cache;
import rx.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Url;
import retrofit2.http.GET;
import retrofit2.http.Streaming;

interface DownloadService {
    @GET
    @Streaming
    Observable<ResponseBody> downloadFile(@Url String fileUrl);
}
