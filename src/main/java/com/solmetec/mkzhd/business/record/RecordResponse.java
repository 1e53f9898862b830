/*
 * Holds the code and message returned by the statistics endpoints, and @Keep stops shrinking from
 * removing it.
 */
package com.solmetec.mkzhd.business.record;

import android.support.annotation.Keep;

@Keep
public class RecordResponse {
    String code;
    String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
