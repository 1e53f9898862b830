/*
 * Receives a progress percentage together with a total, as two ints.
 */
package com.umeng.umzid.cache;

public interface ProgressCallback {

    void onProgress(int currentPercent,int total);

}
