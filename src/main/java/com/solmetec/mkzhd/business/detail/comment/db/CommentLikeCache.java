/*
 * Process-wide in-memory store of comment like lists keyed by an id string. The single instance is
 * created through the holder idiom on the first getInstance call. It holds at most 512 entries and
 * drops the least recently used first.
 */
package com.solmetec.mkzhd.business.detail.comment.db;

import com.umeng.umzid.cache.DebugLog;
import android.support.v4.util.LruCache;
import com.solmetec.mkzhd.bean.CommentLikeBean;

import java.util.List;

public class CommentLikeCache {

    /**
     * 评论点赞数据缓存
     * */
    private LruCache<String, List<CommentLikeBean>> likeCache;

    private CommentLikeCache(){
        likeCache = new LruCache<>(512);
    }

    public static CommentLikeCache getInstance(){
        return Holder.instance;
    }

    public List<CommentLikeBean> getLikeBeans(String id){
        DebugLog.logDebug("getCommentLikeBeanList key =" + id);
        // Returns null on a miss or after eviction, so callers must be ready to reload.
        return likeCache.get(id);
    }

    public void putLikeBeans(String id,List<CommentLikeBean> likeBeanList){
        DebugLog.logDebug("putCommentLikeBeanList key =" + id);
        likeCache.put(id,likeBeanList);
    }

    public void clear(){
        likeCache.evictAll();
    }

    private static class Holder{
        private static CommentLikeCache instance = new CommentLikeCache();
    }

}
