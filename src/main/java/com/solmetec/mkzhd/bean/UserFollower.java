/*
 * Holds one entry of a follower list: profile text, a fan count, and the follow and fan flags.
 * Flags are stored as "1" or "0"; each boolean getter is true only for "1" via TextUtils.equals,
 * so null reads as false, and each boolean setter writes one of those two values. The fan count is
 * parsed from text on every read, and birthday is read as seconds and scaled to milliseconds.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.umeng.umzid.cache.ParseUtils;

@Keep
public class UserFollower {
    private String uid;
    private String username;
    private String avatar;
    private String sex;
    private String birthday;
    private String is_vip;
    private String identify;
    private String city_name;
    private String fans_count;//粉丝数
    //0取消关注，1=已关注
    private String is_follow;
    //0不是粉丝，1=已是粉丝
    private String is_fans;

    public boolean isIdentity() {
        return TextUtils.equals(identify, "1");
    }

    public void setIsIdentity(boolean isIdentity) {
        if (isIdentity) {
            identify = "1";
        } else {
            identify = "0";
        }
    }

    /**
     * Backed by the city_name field, while OtherUserInfo and UserInfo store the city in a field
     * named cityname.
     */
    public String getCityname() {
        return city_name;
    }

    public void setCityname(String cityname) {
        this.city_name = cityname;
    }

    /**
     * Converted through ParseUtils.a with a fallback of 0.
     */
    public int getFansCount() {
        return ParseUtils.parseIntOr(fans_count, 0);
    }
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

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

    public void setIsVip(boolean isVIP) {
        if (isVIP) {
            is_vip = "1";
        } else {
            is_vip = "0";
        }
    }

    public boolean isVip() {
        return TextUtils.equals(is_vip, "1");
    }

    /**
     * A birthday of "1500" returns 1500000; null or non-numeric text makes Long.parseLong throw
     * NumberFormatException, which is caught, so 0 is returned.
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

    public void setIsFollow(boolean isFollow) {
        if (isFollow) {
            is_follow = "1";
        } else {
            is_follow = "0";
        }
    }

    public boolean isFollow() {
        return TextUtils.equals(is_follow, "1");
    }


}
