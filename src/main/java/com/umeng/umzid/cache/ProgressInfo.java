/*
 * Plain holder for a download's percent, total byte count and bytes read, filled only through
 * setters.
 */
package com.umeng.umzid.cache;

class ProgressInfo {
    private int percent;
    private long totalBytes;
    private long bytesRead;

    public void setPercent(int percent) {
        this.percent = percent;
    }


    public void setBytesRead(long bytesRead) {
        this.bytesRead = bytesRead;
    }


    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }


}
