/*
 * Holds the single URL field returned for an uploaded image, read-only.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

@Keep
public class UploadImageResult {
    private String url;

    public String getUrl() {
        return url;
    }
}
