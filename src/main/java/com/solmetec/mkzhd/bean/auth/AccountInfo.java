/*
 * Turns a login or register response into a single account object. convert first reads the nested
 * data object into the profile fields with Gson. It then copies the top-level code and message
 * onto the result through the BaseResult setters. The instance convert is called on only acts as
 * the converter; each call returns a new AccountInfo. Flags such as sex and is_first_vip stay
 * strings exactly as received.
 */
package com.solmetec.mkzhd.bean.auth;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ConvertData;

/**
 * The account returned by login and register calls: the "data" fields plus the top-level code and message.
 */
@Keep
public class AccountInfo extends BaseResult implements ConvertData<AccountInfo> {

    private String uid;
    private String sign;
    private String username;
    private String avatar;
    private String birthday;
    private String mobile;
    private String sex;
    private String is_first_vip;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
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

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIs_first_vip() {
        return is_first_vip;
    }

    public void setIs_first_vip(String is_first_vip) {
        this.is_first_vip = is_first_vip;
    }

    @Override
    public AccountInfo convert(JsonElement jsonElement) throws Exception {
        // getAsJsonObject throws if the response root is not a JSON object; convert declares
        // Exception, so that failure reaches the caller.
        JsonObject json = jsonElement.getAsJsonObject();
        AccountInfo result;
        // If data is missing, JSON null or not an object, the result is an empty account, so code
        // and message still reach the caller.
        if (json.has("data") && json.get("data").isJsonObject()) {
            // Gson fills only the fields whose names match the JSON keys, so keys such as
            // is_first_vip must match the field names exactly.
            result = new Gson().fromJson(json.getAsJsonObject("data"), AccountInfo.class);
        } else {
            result = new AccountInfo();
        }
        // A missing or JSON-null code becomes null instead of throwing; getAsString also accepts a
        // number, so a code sent as 200 is stored as the string "200".
        result.setCode(json.has("code") && !json.get("code").isJsonNull() ? json.get("code").getAsString() : null);
        result.setMessage(json.has("message") && !json.get("message").isJsonNull() ? json.get("message").getAsString() : null);
        return result;
    }
}
