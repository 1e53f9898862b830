package com.umeng.umzid.cache;

import java.io.IOException;

class ProgressResponseBody extends ResponseBody {
    private ResponseBody responseBody;
    private ProgressListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public MediaType a() {
        return responseBody.a();
    }

    @Override
    public long b() {
        return responseBody.b();
    }

    @Override
    public BufferedSource c() {
        if (bufferedSource == null) {
            bufferedSource = Okio.a(wrapSource(responseBody.c()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            //当前读取字节数
            long totalBytesRead = 0L;

            @Override
            public long a(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.a(sink, byteCount);
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if (listener != null) {
                    listener.onProgress(totalBytesRead, responseBody.b(), bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }
}
