/*
 * Shares one timestamp across the process, and rejected taps don't move it: with taps 300 ms
 * apart, those at 0 and 600 ms pass and the one at 300 ms is dropped.
 */
package com.umeng.umzid.cache;

/**
 * Guards against double taps: a tap within half a second of the last accepted one is ignored.
 */
public final class FastClickUtils {
    private static final long MIN_INTERVAL_MILLIS = 500;
    private static long lastClick;

    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClick < MIN_INTERVAL_MILLIS;
        if (!fast) {
            lastClick = now;
        }
        return fast;
    }
}
