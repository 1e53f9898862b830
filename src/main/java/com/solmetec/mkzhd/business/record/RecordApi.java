package com.solmetec.mkzhd.business.record;

import com.umeng.umzid.cache.ars;
import com.umeng.umzid.cache.asg;
import com.umeng.umzid.cache.asq;

public interface RecordApi {

    /**
     * Reports that a comic chapter was opened. chapter_num is the chapter index sent as a string.
     */
    @ars(a = "api/comic/click")
    asq<RecordResponse> clickComic(@asg(a = "comic_id") String comicId,
                                   @asg(a = "comic_title") String title,
                                   @asg(a = "chapter_num") String chapter);

    /**
     * image_count is the number of distinct pages read. start_time and end_time are in epoch
     * seconds.
     */
    @ars(a = "api/comic/read")
    asq<RecordResponse> readComic(@asg(a = "comic_id") String comicId,
                                  @asg(a = "comic_title") String title,
                                  @asg(a = "chapter_num") String chapter,
                                  @asg(a = "image_count") int readCount,
                                  @asg(a = "start_time") long startTime,
                                  @asg(a = "end_time") long endTime);

}
