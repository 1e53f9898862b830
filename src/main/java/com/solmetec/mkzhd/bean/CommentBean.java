/*
 * One comment or reply as sent by the server: counts, times and flags arrive as strings and are
 * converted in the getters, while the setters write them back in the same string form. isMyLike
 * and isIdentify are plain booleans changed through their setters, separate from the string flags.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.umeng.umzid.cache.ParseUtils;

import java.io.Serializable;

@Keep
public class CommentBean implements Serializable {


    private String comment_id;
    /**
     * Gson fills reply_id from either the key id or the key reply_id, so getCommentReplyId covers
     * both payload shapes.
     */
    @SerializedName(value = "id", alternate = "reply_id")
    private String reply_id;
    private String uid;
    private String username;
    private String avatar;
    private String content;
    private String role;
    private String like_count;
    private String image;
    private String reply_count;
    private String is_vip;
    private String is_stick;
    private String create_time;
    private String is_author;

    private boolean isMyLike;
    private boolean isIdentify;

    public void setImage(String image) {
        this.image = image;
    }

    public void setCommentId(String commentId) {

        comment_id = commentId;
    }

    public String getCommentId() {
        return comment_id;
    }

    public String getCommentReplyId() {
        return reply_id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserName() {
        return username;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    /**
     * Stored as its decimal string so getLikeCount parses it back: setLikeCount(5) stores "5" and
     * getLikeCount then returns 5.
     */
    public void setLikeCount(int likeCount) {
        this.like_count = String.valueOf(likeCount);
    }

    public int getLikeCount() {
        return ParseUtils.parseIntOr(like_count, 0);
    }

    public void setReplyCount(int replyCount) {
        this.reply_count = String.valueOf(replyCount);
    }

    /**
     * Parsed with 0 passed as the fallback, the same scheme as getLikeCount; setReplyCount stores
     * the decimal string it reads back.
     */
    public int getReplyCount() {
        return ParseUtils.parseIntOr(reply_count, 0);
    }

    /**
     * create_time is parsed to a long, 0 being the fallback value passed in.
     */
    public long getCreateTime() {
        return ParseUtils.parseLongOr(create_time, 0L);
    }

    public boolean isMyLike() {
        return isMyLike;
    }

    public void setLikeStatus(boolean isLike) {
        isMyLike = isLike;
    }

    /**
     * Writes "1" or "0", the only forms isVip distinguishes, so the flag round-trips.
     */
    public void setIsVip(boolean isVip) {
        this.is_vip = isVip ? "1" : "0";
    }

    public boolean isVip() {
        return "1".equals(is_vip);
    }

    public boolean isSticky() {
        return "1".equals(is_stick);
    }

    public boolean isIdentify() {
        return isIdentify;
    }

    public void setIsIdentify(boolean isIdentify) {
        this.isIdentify = isIdentify;
    }

    public boolean isAuthor() {
        return "1".equals(is_author);
    }

    public boolean isOfficial(){
        //是否官方人员
        return "1".equals(role);
    }

}
