/*
 * Holds no pool or state: get() returns the same fixed 4096 pixel limit on every call.
 */
package com.umeng.umzid.cache;

/**
 * The tallest bitmap the reader hands to the screen in one piece: taller pages are scaled down to
 * it, because the GPU cannot draw a texture larger than 4096 pixels on most devices.
 */
public final class BitmapPools {
    private static final int MAX_TEXTURE_SIZE = 4096;

    public static int get() {
        return MAX_TEXTURE_SIZE;
    }
}
