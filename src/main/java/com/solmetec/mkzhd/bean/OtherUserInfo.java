/*
 * Holds another user's profile as raw text fields and exposes typed views on them. Flag fields
 * hold "1" for true: each boolean getter tests for exactly "1" with TextUtils.equals, so null, "0"
 * or any other text reads as false. Each boolean setter writes "1" or "0" back, so a flag set
 * through a setter always reads back the same way. Counts are parsed again on every read rather
 * than cached.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.umeng.umzid.cache.ParseUtils;

@Keep
public class OtherUserInfo {
    private String username;
    private String avatar;
    private String sex;
    private String birthday;
    private String citycode;
    private String cityname;
    private String is_vip;
    private String identify;
    private String is_author;

    private String attentions_count;//关注数
    private String fans_count;//粉丝数
    private String is_fans;//是否是粉丝
    private String is_follow;
    private String comic_count;//漫画数


    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCitycode() {
        return citycode;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public String getCityname() {
        return cityname;
    }


    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    /**
     * Treats birthday as a count of seconds and scales it to milliseconds, so "1500" gives
     * 1500000. Long.parseLong throws NumberFormatException for null as well as for non-numeric
     * text, and the empty catch leaves temp at 0, so both cases return 0.
     */
    public long getBirthdayTimeInMillions() {
        long temp = 0;
        try {
            temp = Long.parseLong(birthday);
        } catch (NumberFormatException e) {

        }
        return temp * 1000;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public boolean isVip() {
        return TextUtils.equals(is_vip, "1");
    }

    public void setIsVip(boolean isVIP) {
        if (isVIP) {
            is_vip = "1";
        } else {
            is_vip = "0";
        }
    }

    /**
     * identify has only a plain String setter, not a boolean one, so a caller must pass exactly
     * "1" for this to become true.
     */
    public boolean isIdentifyUser() {
        return TextUtils.equals(identify, "1");
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }
    /**
     * The count is converted through ParseUtils.a with a fallback of 0, and the setter stores it back as
     * decimal text.
     */
    public int getAttentionsCount() {
        return ParseUtils.parseIntOr(attentions_count, 0);
    }

    /**
     * String.valueOf keeps zero and negatives as they are; 7 becomes "7", which getAttentionsCount
     * parses back to 7.
     */
    public void setAttentionsCount(int attentionsCount) {
        this.attentions_count = String.valueOf(attentionsCount);
    }

    public int getFansCount() {
        return ParseUtils.parseIntOr(fans_count, 0);
    }

    public void setFansCount(int fansCount) {
        this.fans_count = String.valueOf(fansCount);
    }

    public boolean isFans() {
        return TextUtils.equals(is_fans, "1");
    }

    public void setIsFans(boolean isFans) {
        if (isFans) {
            is_fans = "1";
        } else {
            is_fans = "0";
        }
    }

    public boolean isFollow() {
        return TextUtils.equals(is_follow, "1");
    }

    public void setIsFollow(boolean isFollow) {
        if (isFollow) {
            is_follow = "1";
        } else {
            is_follow = "0";
        }
    }

    /**
     * An empty or null comic_count returns 0 before ParseUtils.a is ever called.
     */
    public int getComicCount() {
        if (!TextUtils.isEmpty(comic_count)) {
            return ParseUtils.parseIntOr(comic_count, 0);
        } else {
            return 0;
        }
    }

    public void setComicCount(int comicCount) {
        comic_count = String.valueOf(comicCount);
    }

    public boolean isAuthor() {
        return TextUtils.equals(is_author,"1");
    }

    public void setIsAuthor(boolean isAuthor) {
        if (isAuthor) {
            is_author = "1";
        } else {
            is_author = "0";
        }
    }
}
