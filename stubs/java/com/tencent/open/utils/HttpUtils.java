// Stand-in for the Tencent QQ Connect SDK (qqopensdk), which can't be had.
package com.tencent.open.utils;

/** Holder of the exceptions Tencent.request throws. */
public final class HttpUtils {

    private HttpUtils() {
    }

    public static class NetworkUnavailableException extends Exception {
        public NetworkUnavailableException(String message) {
            super(message);
        }
    }

    public static class HttpStatusException extends Exception {
        public HttpStatusException(String message) {
            super(message);
        }
    }
}
