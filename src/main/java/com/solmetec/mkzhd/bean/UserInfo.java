/*
 * Holds the signed-in user's profile and account flags, and also acts as a BaseResult that turns a
 * raw response into a UserInfo. convert reads code and message from the top level, parses the
 * nested data object into a fresh instance with Gson, and stamps code and message on it; without
 * data it stamps them on the receiver and returns it. copyTo lets a caller move the profile fields
 * of one instance into another it already holds.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ConvertData;

/**
 * The server key "username_x" is mapped onto canModifyName by the SerializedName annotation. Flags are true
 * only for "1".
 */
@Keep
public class UserInfo extends BaseResult implements ConvertData<UserInfo> {
    private String mobile;//手机号
    private String username;//昵称
    @SerializedName(value = "username_x")
    private String canModifyName;//描述是否可以修改昵称
    private String nickname;
    private String avatar;//头像url
    private String sex;//用户性别
    private String citycode;//用户城市的编码
    private String cityname;//用户城市
    private String birthday;//生日
    private String password_x;
    private String identify;
    private String is_author;//是否为作者
    private String is_first_vip;


    public String getIs_first_vip() {
        return is_first_vip;
    }

    public void setIs_first_vip(String is_first_vip) {
        this.is_first_vip = is_first_vip;
    }

    /**
     * Overwrites the target's fields with this instance's values, nulls included. It calls no
     * BaseResult setter, so the target's code and message stay as they were.
     */
    public void copyTo(UserInfo userInfo) {
        userInfo.mobile = mobile;
        userInfo.username = username;
        userInfo.nickname = nickname;
        userInfo.canModifyName = canModifyName;
        userInfo.avatar = avatar;
        userInfo.sex = sex;
        userInfo.citycode = citycode;
        userInfo.cityname = cityname;
        userInfo.birthday = birthday;
        userInfo.password_x = password_x;
        userInfo.identify = identify;
        userInfo.is_first_vip = is_first_vip;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean canModifyUserName() {
        return "1".equals(canModifyName);
    }

    public void setCanModifyName(String canModifyName) {
        this.canModifyName = canModifyName;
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

    public String getCityName() {
        return cityname;
    }

    public void setCityName(String cityName) {
        this.cityname = cityName;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * Same rule as the other birthday getters: text seconds become milliseconds, so "60" gives
     * 60000, and null or non-numeric text gives 0 through the caught NumberFormatException.
     */
    public long getBirthdayTimeInMillions() {
        long temp = 0;
        try {
            temp = Long.parseLong(birthday);
        } catch (NumberFormatException e) {

        }
        return temp * 1000;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    @Override
    public UserInfo convert(JsonElement jsonElement) throws Exception {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        // Both keys must be present and non-null. A missing key makes get return null, and a JSON
        // null makes getAsString throw, so either case ends convert with an exception;
        // UserSignStatus, by contrast, tolerates both.
        String code = jsonObject.get("code").getAsString();
        String message = jsonObject.get("message").getAsString();
        UserInfo result;
        // has is true even when data is JSON null, and getAsJsonObject then throws
        // IllegalStateException. An object value is parsed by a new Gson into a separate UserInfo,
        // so the receiver is not changed on this branch.
        if (jsonObject.has("data")) {
            JsonObject dataObj = jsonObject.get("data").getAsJsonObject();
            result = new Gson().fromJson(dataObj, UserInfo.class);
            result.setMessage(message);
            result.setCode(code);
        } else {
            // With no data key the receiver itself becomes the result, so its earlier field values
            // are returned along with the new code and message.
            result = this;
            this.setCode(code);
            this.setMessage(message);
        }
        return result;
    }

    /**
     * 是否需要设置新密码
     */
    public boolean needSetNewPassword() {
        return "1".equals(password_x);
    }


    public void setPasswordX(String need) {
        password_x = need;
    }


    public boolean isIdentify() {
        return TextUtils.equals(identify,"1");
    }

    public void setIdentify(boolean isIdentify) {
        if (isIdentify){
            identify = "1";
        } else {
            identify = "0";
        }
    }
}
