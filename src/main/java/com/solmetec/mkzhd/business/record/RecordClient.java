/*
 * A process-wide singleton that sends the reading statistics calls through Retrofit. It uses the
 * shared converter, the shared HTTP client and a call adapter that runs requests on the io
 * scheduler. Each call method gets a RecordApi proxy from Retrofit and forwards its arguments
 * unchanged, so RecordApi's annotations decide the request shape.
 */
package com.solmetec.mkzhd.business.record;

import android.content.Context;

import com.umeng.umzid.cache.HttpClientProvider;
import com.umeng.umzid.cache.ConverterFactoryProvider;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Field;
import rx.Observable;
import rx.schedulers.Schedulers;

public final class RecordClient implements RecordApi {
    /**
     * volatile is needed for the double-checked lock in getInstance, so other threads never see a
     * partly built instance.
     */
    private static volatile RecordClient instance;
    private Retrofit retrofit;

    public static RecordClient getInstance(Context context) {
        if (instance == null) {
            synchronized (RecordClient.class) {
                if (instance == null) {
                    instance = new RecordClient(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only the context from the first getInstance call is used, and later callers' contexts are
     * ignored.
     */
    private RecordClient(Context context) {
        this.retrofit = createRetrofit(context, "http://logs.readstats.example/");
    }

    private Retrofit createRetrofit(Context context, String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(ConverterFactoryProvider.getInstance(context.getApplicationContext()))
                .callFactory(HttpClientProvider.getClient(context))
                .build();
    }

    /**
     * Creates a new proxy on every call instead of keeping one.
     */
    private RecordApi getApi() {
        return retrofit.create(RecordApi.class);
    }

    @Override
    public Observable<RecordResponse> clickComic(@Field("comic_id") String comicId,
                                          @Field("comic_title") String title,
                                          @Field("chapter_num") String chapter) {
        return getApi().clickComic(comicId, title, chapter);
    }

    @Override
    public Observable<RecordResponse> readComic(@Field("comic_id") String comicId,
                                         @Field("comic_title") String title,
                                         @Field("chapter_num") String chapter,
                                         @Field("image_count") int readCount,
                                         @Field("start_time") long startTime,
                                         @Field("end_time") long endTime) {
        return getApi().readComic(comicId, title, chapter, readCount, startTime, endTime);
    }
}
