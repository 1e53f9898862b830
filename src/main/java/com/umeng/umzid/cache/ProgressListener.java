/*
 * Reports the cumulative bytes read, the total length and whether the stream has ended.
 */
package com.umeng.umzid.cache;

interface ProgressListener {

   void onProgress(long bytesRead, long totalBytes, boolean done);

}
