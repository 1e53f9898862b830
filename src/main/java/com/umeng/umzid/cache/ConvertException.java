/*
 * IOException for response-conversion failures; code is always -1 and message always empty.
 */
package com.umeng.umzid.cache;

import java.io.IOException;

public class ConvertException extends IOException {

    public final int code;
    public final String message;

    public ConvertException(String message) {
        super(message);
        this.code = -1;
        this.message = "";
    }

}
