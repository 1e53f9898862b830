/*
 * Declares the two GET endpoints for reading statistics. Each returns an Observable of
 * RecordResponse and sends every argument as a query parameter.
 */
package com.solmetec.mkzhd.business.record;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

public interface RecordApi {

    @GET("api/comic/click")
    Observable<RecordResponse> clickComic(@Query("comic_id") String comicId,
                                   @Query("comic_title") String title,
                                   @Query("chapter_num") String chapter);

    /**
     * start_time and end_time are sent as given, and ReadRecorder passes seconds since the epoch.
     */
    @GET("api/comic/read")
    Observable<RecordResponse> readComic(@Query("comic_id") String comicId,
                                  @Query("comic_title") String title,
                                  @Query("chapter_num") String chapter,
                                  @Query("image_count") int readCount,
                                  @Query("start_time") long startTime,
                                  @Query("end_time") long endTime);

}
