package com.solmetec.mkzhd.business.read.danmaku.db;

import com.umeng.umzid.cache.afg;
import com.umeng.umzid.cache.ap;
import com.solmetec.mkzhd.bean.PageTalkInfo;
import com.solmetec.mkzhd.bean.TalkInfo;

import java.util.List;

/**
 * 内存中评论缓存对象
 */
public class TalkInfoMemoryCache {

    private ap<String, List<TalkInfo>> talkInfoListCache;
    private ap<String, PageTalkInfo> pageTalkInfoCache;

    /**
     * Each cache is created with a capacity of 1024.
     */
    private TalkInfoMemoryCache(){
        talkInfoListCache = new ap<>(1024);
        pageTalkInfoCache = new ap<>(1024);
    }

    /**
     * Holder idiom: the instance is built lazily on first getInstance(), and class loading makes
     * that step thread-safe.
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
        afg.a("putTalkInfoCounts key ="+key);
        // Putting an existing key replaces the earlier PageTalkInfo for that key.
        pageTalkInfoCache.a(key,value);
    }

}
