/*
 * Models one comment, either parsed from JSON with snake_case field names or built locally from
 * content, author and time. Author details live in a nested Passport object, which every user
 * getter reads through. Replies nest as lists of the same type, and both the reply list and the
 * reply count can be replaced after creation.
 */
package com.solmetec.mkzhd.bean.cy;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Keep
public class CyCommentBean implements Serializable {

    private long comment_id;
    private String content;
    private long create_time;
    private String ip;
    private String ip_location;
    private boolean top;
    private Passport passport;
    private int reply_count;
    private List<CyCommentBean> comments;
    private CyCommentBean childComment;
    private List<CyCommentBean> attachments;
    private String metadata;
    private String from;
    private int support_count;
    private int oppose_count;
    private float score;
    private long reply_id;

    /**
     * Builds a comment locally with only content, author fields and creation time set, so
     * comment_id reads as "0" and every count is 0.
     */
    public CyCommentBean(String content, String userid, String nickname, String avatar, long createTime) {
        this.content = content;
        Passport fromData = new Passport();
        fromData.userId = userid;
        fromData.imgUrl = avatar;
        fromData.nickname = nickname;
        this.passport = fromData;
        this.create_time = createTime;
    }

    /**
     * Returns the numeric id as text, so an unset id gives "0".
     */
    public String getCommentId() {
        return String.valueOf(comment_id);
    }

    public String getContent() {
        return content;
    }

    /**
     * Reads through passport, which must be non-null; a parsed comment with no passport object
     * would make this and the other author getters throw.
     */
    public String getUserId() {
        return passport.userId;
    }

    public String getUserName() {
        return passport.nickname;
    }

    public String getAvatar() {
        return passport.imgUrl;
    }

    /**
     * Always false, since no field here holds VIP state; isMyLike below works the same way.
     */
    public boolean isVip() {
        return false;
    }

    public boolean isMyLike() {
        return false;
    }

    /**
     * The like count is the support_count value.
     */
    public int getLikeCount() {
        return support_count;
    }

    public long getCreateTime() {
        return create_time;
    }

    public void setSubCommentList(List<CyCommentBean> comments) {
        this.comments = comments;
    }

    public List<CyCommentBean> getSubCommentList() {
        return comments;
    }

    /**
     * Overwrites reply_count on its own, so the count need not match the size of the sub-comment
     * list.
     */
    public void setCommentCount(int replyCount) {
        this.reply_count = replyCount;
    }

    public int getCommentCount() {
        return reply_count;
    }

    /**
     * Author record; the SerializedName annotations map JSON keys such as img_url and passport_id
     * onto these fields.
     */
    @Keep
    private static class Passport implements Serializable {

        @SerializedName("passport_id")
        public String passportId;
        @SerializedName("userId")
        public String userId;
        public String nickname;
        @SerializedName("img_url")
        public String imgUrl;
        @SerializedName("profile_url")
        public String profileUrl;
        @SerializedName("is_official")
        public boolean isOfficial;
        public String from;
        public boolean expired;
        @SerializedName("isv_refer_id")
        public String realId;
        @SerializedName("followers_count")
        public int followersCount;
        @SerializedName("is_shared")
        public boolean isShared;
        public boolean grant;
        @SerializedName("platform_id")
        public int platformId;

    }
}
