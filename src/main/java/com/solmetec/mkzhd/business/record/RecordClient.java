package com.solmetec.mkzhd.business.record;

import android.content.Context;

import com.umeng.umzid.cache.ahu;
import com.umeng.umzid.cache.aik;
import com.umeng.umzid.cache.arb;
import com.umeng.umzid.cache.arm;
import com.umeng.umzid.cache.arp;
import com.umeng.umzid.cache.asq;
import com.umeng.umzid.cache.ayg;

public final class RecordClient implements RecordApi {
    private static RecordClient instance;
    private arb retrofit;

    /**
     * Double-checked lazy singleton. The context from the first call fixes the configuration for
     * every later caller.
     */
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

    private RecordClient(Context context) {
        // All record requests go to this fixed base URL.
        this.retrofit = createRetrofit(context, "http://logs.readstats.example/");
    }

    private arb createRetrofit(Context context, String baseUrl) {
        return new arb.a()
                .a(baseUrl)
                .a(arm.a(ayg.c()))
                .a(aik.a(context.getApplicationContext()))
                .a(ahu.a(context))
                .a();
    }

    /**
     * A new API proxy is requested from the client on every call.
     */
    private RecordApi getApi() {
        return retrofit.a(RecordApi.class);
    }

    /**
     * Forwards to the generated API. The annotations here carry the same field names as in
     * RecordApi.
     */
    @Override
    public asq<RecordResponse> clickComic(@arp(a = "comic_id") String comicId,
                                          @arp(a = "comic_title") String title,
                                          @arp(a = "chapter_num") String chapter) {
        return getApi().clickComic(comicId, title, chapter);
    }

    @Override
    public asq<RecordResponse> readComic(@arp(a = "comic_id") String comicId,
                                         @arp(a = "comic_title") String title,
                                         @arp(a = "chapter_num") String chapter,
                                         @arp(a = "image_count") int readCount,
                                         @arp(a = "start_time") long startTime,
                                         @arp(a = "end_time") long endTime) {
        return getApi().readComic(comicId, title, chapter, readCount, startTime, endTime);
    }
}
