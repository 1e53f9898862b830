/*
 * Holds one page of comments on a discovery article: a count kept as text, and entries that each
 * carry an id, author name, avatar, text, creation time, like count and liked flag. The entry
 * setters allow an entry to be changed in place. like and like_count are separate fields, so
 * changing one does not update the other.
 */
package com.solmetec.mkzhd.bean.find;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * One page of comments on a discovery article; the count is kept as a string.
 */
@Keep
public class FindCommentBean implements Serializable {

    /**
     * Kept as text, so any arithmetic needs a parse first, and Integer.parseInt throws on a null
     * or non-numeric value.
     */
    private String count;
    private List<ListBean> list;

    public String getCount() {
        return count;
    }

    public List<ListBean> getList() {
        return list;
    }

    @Keep
    public static class ListBean implements Serializable {

        private String comment_id;
        private String avatar;
        private String username;
        private String content;
        /**
         * Stored as the text received; nothing here parses it into a date.
         */
        private String create_time;
        /**
         * Also a string. setLike leaves it unchanged, so a caller that flips like must set this
         * count itself.
         */
        private String like_count;
        private boolean like;

        public String getComment_id() {
            return comment_id;
        }

        public void setComment_id(String comment_id) {
            this.comment_id = comment_id;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getLike_count() {
            return like_count;
        }

        public void setLike_count(String like_count) {
            this.like_count = like_count;
        }

        public boolean isLike() {
            return like;
        }

        public void setLike(boolean like) {
            this.like = like;
        }
    }
}
