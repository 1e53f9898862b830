/*
 * Holds Cache-Control strings as constants plus small factory methods, each of which reads or
 * forwards to CacheControlUtil, so nothing is computed in this class.
 */
package com.solmetec.mkzhd.common.retrofit;

import com.umeng.umzid.cache.CacheControlUtil;

/**
 * The Cache-Control values the build-B screens pass to ApiClient, each the CacheControlUtil value
 * the matching build-A screen sends.
 */
public final class ApiConstants {
    public static final String DEFAULT_POLICY = CacheControlUtil.oneHour;
    /**
     * REVALIDATE, CACHE_CONTROL and CACHE_CONTROL_REFRESH all hold netCacheDefault, so callers
     * choosing among them send identical headers.
     */
    public static final String REVALIDATE = CacheControlUtil.netCacheDefault;
    public static final String CACHE_CONTROL = CacheControlUtil.netCacheDefault;
    public static final String CACHE_CONTROL_REFRESH = CacheControlUtil.netCacheDefault;
    public static final String DEFAULT_PARAM = CacheControlUtil.oneMinute;
    public static final String GIFT_LIST_TYPE = CacheControlUtil.oneDay;
    /** The unread count: cached a minute when all messages are wanted, fresh otherwise. */
    public static final String TYPE_ALL = CacheControlUtil.oneMinute;
    public static final String TYPE_UNREAD = CacheControlUtil.noCache;

    private ApiConstants() {
    }

    /**
     * Gives the same result as getCacheControl for the same argument; both forward to maxAge.
     */
    public static String buildParam(long maxAgeSeconds) {
        return CacheControlUtil.maxAge(maxAgeSeconds);
    }

    /**
     * Gives the same result as buildCacheControl for the same arguments; both forward to
     * netHeader.
     */
    public static String buildParam(int maxAge, int maxStale) {
        return CacheControlUtil.netHeader(maxAge, maxStale);
    }

    public static String buildCacheControl(int maxAge, int maxStale) {
        return CacheControlUtil.netHeader(maxAge, maxStale);
    }

    public static String getCacheControl(long maxAgeSeconds) {
        return CacheControlUtil.maxAge(maxAgeSeconds);
    }
}
