/*
 * Process-wide singleton holding comment data in memory, in two string-keyed LRU caches. Only
 * pageTalkInfoCache is written by the code here.
 */
package com.solmetec.mkzhd.business.read.danmaku.db;

import com.umeng.umzid.cache.DebugLog;
import android.support.v4.util.LruCache;
import com.solmetec.mkzhd.bean.PageTalkInfo;
import com.solmetec.mkzhd.bean.TalkInfo;

import java.util.List;

/**
 * 内存中评论缓存对象
 */
public class TalkInfoMemoryCache {

    private LruCache<String, List<TalkInfo>> talkInfoListCache;
    private LruCache<String, PageTalkInfo> pageTalkInfoCache;

    private TalkInfoMemoryCache(){
        // Default LruCache sizing counts each entry as 1, so each cache keeps up to 1024 keys and
        // evicts the least recently used one beyond that.
        talkInfoListCache = new LruCache<>(1024);
        pageTalkInfoCache = new LruCache<>(1024);
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static TalkInfoMemoryCache instance = new TalkInfoMemoryCache();
    }

    public static TalkInfoMemoryCache getInstance(){
        return InstanceHolder.instance;
    }



    /**
     * 存储评论内容
     */
    public void putPageTalkInfo(String key,PageTalkInfo value){
        DebugLog.logDebug("putTalkInfoCounts key ="+key);
        // Replaces any value already stored under the same key. LruCache.put throws on a null key
        // or value.
        pageTalkInfoCache.put(key,value);
    }

}
