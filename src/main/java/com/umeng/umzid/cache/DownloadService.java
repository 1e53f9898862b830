package com.umeng.umzid.cache;

interface DownloadService {
    @GET
    @Streaming
    Observable<ResponseBody> downloadFile(@Url String fileUrl);
}
