/*
 * Builds Cache-Control header strings for requests and carries a per-thread max-age hint between
 * interceptors. The constants are OkHttp CacheControl values rendered to text once, at class load.
 * netHeader produces a custom "net-<maxAge>-<maxStale>" token that OfflineCacheInterceptor
 * recognises and splits again with parseNetHeader. setThreadMaxAge and consumeThreadMaxAge pass a
 * value through a ThreadLocal, so the set must happen on the same thread as the later consume, and
 * each consume clears it.
 */
package com.umeng.umzid.cache;

import java.util.concurrent.TimeUnit;
import okhttp3.CacheControl;

public final class CacheControlUtil {
    /**
     * Holds at most one pending value per thread, and each consume removes it, so a stored value
     * is read once.
     */
    private static final ThreadLocal<Integer> threadMaxAge = new ThreadLocal<>();

    public static final String noCache;
    public static final String netCacheDefault;
    public static final String maxAgeForever;
    public static final String halfHour;
    public static final String oneHour;
    public static final String oneMinute;
    public static final String oneDay;
    public static final String longTerm;
    public static final String forceCache;

    static {
        noCache = new CacheControl.Builder().maxAge(0, TimeUnit.SECONDS).build().toString();
        // Yields "net-0-300". Online, a cached copy must be zero seconds old; offline, it may be
        // up to 300 seconds old.
        netCacheDefault = netHeader(0, 300);
        maxAgeForever = new CacheControl.Builder().maxAge(Integer.MAX_VALUE, TimeUnit.SECONDS).build().toString();
        halfHour = new CacheControl.Builder().maxAge(1800, TimeUnit.SECONDS).build().toString();
        oneHour = new CacheControl.Builder().maxAge(3600, TimeUnit.SECONDS).build().toString();
        oneMinute = new CacheControl.Builder().maxAge(60, TimeUnit.SECONDS).build().toString();
        oneDay = new CacheControl.Builder().maxAge(86400, TimeUnit.SECONDS).build().toString();
        longTerm = new CacheControl.Builder().maxAge(1000000, TimeUnit.SECONDS).build().toString();
        forceCache = CacheControl.FORCE_CACHE.toString();
    }

    public static void setThreadMaxAge(int maxAge){
        threadMaxAge.set(maxAge);
    }

    public static int consumeThreadMaxAge(){
        Integer maxAge = threadMaxAge.get();
        threadMaxAge.remove();
        // Returns 0 when nothing was set, and RewriteCacheControlInterceptor treats 0 as no
        // override.
        return maxAge == null ? 0 : maxAge;
    }

    /**
     * 用户自己指定缓存时间
     */
    public static String maxAge(long seconds) {
        return new CacheControl.Builder().maxAge((int) seconds, TimeUnit.SECONDS).build().toString();
    }

    /**
     * 有网络使用该缓存
     * 设置有网情况下缓存时间
     * 设置无网络情情况下缓存时间
     */
    public static String netHeader(int maxAge, int maxStale) {
        return "net-"+maxAge +"-"+ maxStale;
    }

    public static int[] parseNetHeader(String cacheControl) {
        // The search starts at index 1 so the first dash found is the one after "net". For
        // "net-60-300" the dashes sit at 3 and 6, giving maxAge 60 and maxStale 300. A missing
        // dash or a non-numeric part leaves that slot at -1.
        int firstMinusIndex = cacheControl.indexOf("-", 1);
        int secondMinusIndex = cacheControl.indexOf("-", firstMinusIndex + 1);
        int maxAge = -1,maxStale = -1;
        if (firstMinusIndex != -1 && secondMinusIndex != -1) {
            try {
                maxAge = Integer.parseInt(cacheControl.substring(firstMinusIndex+1, secondMinusIndex));
            } catch (NumberFormatException ignored) {
            }
            try {
                maxStale = Integer.parseInt(cacheControl.substring(secondMinusIndex + 1));
            } catch (NumberFormatException ignored) {
            }
        }
        return new int[]{maxAge,maxStale};
    }

    public static String maxStale(int seconds) {
        return new CacheControl.Builder().maxStale(seconds, TimeUnit.SECONDS).build().toString();
    }
}
