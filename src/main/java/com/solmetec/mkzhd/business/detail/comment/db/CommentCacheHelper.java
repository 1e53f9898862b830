/*
 * Keeps a local cache of comments per user and comic, stored as Gson JSON rows, with a 24-hour
 * lifetime. Writes go through saveCommentAsync or updateCommentAsync on the RxJava io scheduler.
 * Reads call queryCache synchronously: it fetches matching rows newest first and deletes expired
 * ones as a side effect. loadComments, loadReplies, updateComment and loadLikedIds each
 * deserialize those rows and select entries by comment id and reply id.
 */
package com.solmetec.mkzhd.business.detail.comment.db;

import android.text.TextUtils;

import com.umeng.umzid.cache.ListUtils;
import rx.Observable;
import rx.schedulers.Schedulers;
import com.google.gson.Gson;
import com.solmetec.mkzhd.bean.CommentBean;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.data.MkzDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class CommentCacheHelper {
    /**
     * 保存评论(将评论转换成json字符串）
     *
     * @param uid
     * @param comicId
     * @param comment
     */
    public static void saveCommentAsync(final String uid, final String comicId, final CommentBean comment) {
        //异步保存评论
        Observable.fromCallable((Callable<Void>) () -> {
            // The whole bean is stored as JSON, and createTime is the save moment that starts the
            // 24-hour lifetime checked in filterExpired. The empty error handler below means a
            // failed save is not reported to anyone.
            String content = new Gson().toJson(comment);
            CommentCacheBean bean = new CommentCacheBean();
            bean.setUid(uid);
            bean.setComicId(comicId);
            bean.setCreateTime(System.currentTimeMillis());
            bean.setContent(content);
            saveBean(bean);
            return null;
        }).subscribeOn(Schedulers.io()).subscribe(voidObj -> {
        }, throwable -> {

        });
    }

    public static void saveBean(CommentCacheBean bean) {
        // Inserts unconditionally, so saving the same comment twice produces two rows.
        MkzDatabase.getDaoSession().getCommentCacheBeanDao().insert(bean);
    }

    /**
     * Returns only top-level comments, those whose reply id is null or empty, newest first; the
     * list is empty when nothing is cached.
     */
    public static List<CommentBean> loadComments(String uid, String comicId) {
        List<CommentCacheBean> cacheBeans = queryCache(uid, comicId);
        List<CommentBean> comments = new ArrayList<>();
        if (!ListUtils.isEmpty(cacheBeans)) {
            for (CommentCacheBean bean : cacheBeans) {
                CommentBean comment = new Gson().fromJson(bean.getContent(), CommentBean.class);
                if (TextUtils.isEmpty(comment.getCommentReplyId())) {
                    comments.add(comment);
                }
            }
        }
        return comments;
    }

    /**
     * Keeps rows whose comment id equals commentId and whose reply id is non-empty, that is the
     * cached replies under that comment, newest first.
     */
    public static List<CommentBean> loadReplies(String uid, String comicId, String commentId) {
        List<CommentCacheBean> cacheBeans = queryCache(uid, comicId);
        List<CommentBean> replies = new ArrayList<>();
        if (!ListUtils.isEmpty(cacheBeans)) {
            for (CommentCacheBean bean : cacheBeans) {
                CommentBean comment = new Gson().fromJson(bean.getContent(), CommentBean.class);
                if (TextUtils.equals(comment.getCommentId(), commentId)) {
                    if (!TextUtils.isEmpty(comment.getCommentReplyId())) {
                        replies.add(comment);
                    }
                }
            }
        }
        return replies;
    }

    private static List<CommentCacheBean> queryCache(String uid, String comicId) {
        CommentCacheBeanDao cacheBeanDao = MkzDatabase.getDaoSession().getCommentCacheBeanDao();

        // Descending createTime puts the newest row first; the load methods keep that order, and
        // updateComment therefore changes the newest match.
        List<CommentCacheBean> cacheBeans = cacheBeanDao.queryBuilder()
                .where(CommentCacheBeanDao.Properties.uidProp.eq(uid),
                        CommentCacheBeanDao.Properties.comicIdProp.eq(comicId))
                //按照createTime排序
                .orderDesc(CommentCacheBeanDao.Properties.createTimeProp).list();
        if (ListUtils.isEmpty(cacheBeans)) {
            return Collections.emptyList();
        }
        return filterExpired(cacheBeanDao, cacheBeans);
    }

    private static List<CommentCacheBean> filterExpired(CommentCacheBeanDao cacheBeanDao, List<CommentCacheBean> cacheBeans) {
        // The cutoff is now minus 86,400,000 ms. At now = 100,000,000 the cutoff is 13,600,000: a
        // row created at 13,600,001 is kept, and one created at exactly 13,600,000 is deleted.
        long t = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
        List<CommentCacheBean> newBeans = new ArrayList<>();
        for (CommentCacheBean cacheBean : cacheBeans) {
            if (cacheBean.getCreateTime() > t) {
                newBeans.add(cacheBean);
            } else {
                // Expired rows are deleted during the read, so every query also prunes this user's
                // rows for the comic.
                cacheBeanDao.delete(cacheBean);
            }
        }
        return newBeans;
    }

    public static void updateCommentAsync(final String uid, final String comicId, final CommentBean comment) {
        // Runs on io with empty callbacks, so the caller learns neither whether a row changed nor
        // whether an error occurred.
        Observable.fromCallable((Callable<Void>) () -> {
            updateComment(uid, comicId, comment);
            return null;
        }).subscribeOn(Schedulers.io()).subscribe(v -> {

        }, err -> {

        });
    }

    private static void updateComment(String uid, String comicId, CommentBean comment) {
        List<CommentCacheBean> cacheBeans = queryCache(uid, comicId);
        if (ListUtils.isEmpty(cacheBeans)) {
            return;
        }

        for (CommentCacheBean cacheBean : cacheBeans) {
            CommentBean bean = new Gson().fromJson(cacheBean.getContent(), CommentBean.class);
            // A row matches only when both comment id and reply id agree, so updating a reply
            // never overwrites its parent comment; TextUtils.equals treats two nulls as equal.
            if (TextUtils.equals(bean.getCommentId(), comment.getCommentId()) &&
                    TextUtils.equals(bean.getCommentReplyId(), comment.getCommentReplyId())) {
                cacheBean.setContent(new Gson().toJson(comment));
                MkzDatabase.getDaoSession().getCommentCacheBeanDao().update(cacheBean);
                // Stops at the first match, which is the newest, and leaves older duplicates
                // unchanged.
                break;
            }
        }
    }

    public static List<String> loadLikedIds(String uid, String comicId, boolean isReply) {
        List<String> likedIds = new ArrayList<>();
        // Yields an empty list unless uid equals the current user id from UserManager.
        if (TextUtils.equals(uid, UserManager.getInstance().getUid())) {
            List<CommentCacheBean> cacheBeans = queryCache(uid, comicId);
            if (!ListUtils.isEmpty(cacheBeans)) {
                for (CommentCacheBean cacheBean : cacheBeans) {
                    CommentBean commentBean = new Gson().fromJson(cacheBean.getContent(), CommentBean.class);
                    if (commentBean.isMyLike()) {
                        // With isReply true, a liked reply contributes its reply id and a liked
                        // top-level comment still contributes its comment id. With isReply false,
                        // every liked entry contributes its comment id.
                        if (isReply && !TextUtils.isEmpty(commentBean.getCommentReplyId())) {
                            likedIds.add(commentBean.getCommentReplyId());
                        } else {
                            likedIds.add(commentBean.getCommentId());
                        }
                    }
                }
            }
        }
        return likedIds;
    }
}
