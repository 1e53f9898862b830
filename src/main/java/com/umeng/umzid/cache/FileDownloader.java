/*
 * Fetches a file through Retrofit with RxJava and writes it to disk. Progress is reported through
 * a ProgressInterceptor added to this class's own OkHttp client. The request runs on the IO
 * scheduler, the body stream is copied to the target file on the computation scheduler, and the
 * subscriber is then called on the Android main thread. Because the body is streamed, reading it
 * during the copy is what drives the progress callbacks.
 */
package com.umeng.umzid.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Action1;
import rx.Subscriber;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

class FileDownloader {
    public Retrofit retrofit;

    public FileDownloader(String baseUrl, ProgressListener progressListener) {
        ProgressInterceptor progressInterceptor = new ProgressInterceptor(progressListener);
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(progressInterceptor)
                .retryOnConnectionFailure(true).connectTimeout(10000L, TimeUnit.SECONDS).build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public void download(String downloadUrl, File desFile, Subscriber subscriber) {
        // A write failure is rethrown unchecked inside doOnNext, so it reaches the subscriber's
        // onError instead of onCompleted.
        retrofit.create(DownloadService.class).downloadFile(downloadUrl)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, InputStream>() {
                    @Override
                    public InputStream call(ResponseBody responseBody) {
                        return responseBody.byteStream();
                    }
                }).observeOn(Schedulers.computation()).doOnNext(new Action1() {
            @Override
            public void call(Object o) {
                saveStream((InputStream) o);
            }

            public void saveStream(InputStream inputStream) {
                try {
                    writeToFile(inputStream, desFile);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    private static void writeToFile(InputStream in, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[5 * 1024];
        int c;
        // Copies in 5 KB chunks until read returns -1 at end of stream. Opening the
        // FileOutputStream has already truncated the target file.
        while ((c = in.read(buffer)) != -1) {
            out.write(buffer, 0, c);
            out.flush();
        }
        in.close();
        out.close();
    }
}
