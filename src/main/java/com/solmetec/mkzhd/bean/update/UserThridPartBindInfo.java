/*
 * Turns a reply about linked third-party accounts into an object holding an email, three bind
 * statuses and three nicknames. convert either builds a fresh instance from "data" with Gson or,
 * when there is no "data", fills only code and message on this instance. Bind statuses stay
 * strings, and "1" means bound.
 */
package com.solmetec.mkzhd.bean.update;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ConvertData;

@Keep
public class UserThridPartBindInfo extends BaseResult implements ConvertData<UserThridPartBindInfo> {

    private String email;
    private String qq_bind_status;
    private String wechat_bind_status;
    private String weibo_bind_status;
    private String qq_nickname;
    private String wechat_nickname;
    private String weibo_nickname;

    /**
     * Copies only the seven binding fields; the code and message inherited from BaseResult stay as
     * they were on the target.
     */
    public void copyTo(UserThridPartBindInfo userThridPartBindInfo){
        userThridPartBindInfo.email = email;
        userThridPartBindInfo.qq_bind_status = qq_bind_status;
        userThridPartBindInfo.wechat_bind_status = wechat_bind_status;
        userThridPartBindInfo.weibo_bind_status = weibo_bind_status;
        userThridPartBindInfo.qq_nickname = qq_nickname;
        userThridPartBindInfo.wechat_nickname = wechat_nickname;
        userThridPartBindInfo.weibo_nickname = weibo_nickname;
    }

    @Override
    public UserThridPartBindInfo convert(JsonElement jsonElement) throws Exception {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        // Both values are read before the branch so that either return carries them. A missing key
        // makes get return null, and getAsString then throws.
        String code = jsonObject.get("code").getAsString();
        String message = jsonObject.get("message").getAsString();

        if (jsonObject.has("data")) {
            JsonObject dataObject = jsonObject.get("data").getAsJsonObject();
            // Gson matches the JSON keys to the field names (for example qq_bind_status), so the
            // result is a new object and not this; callers must use the returned value.
            UserThridPartBindInfo userThridPartBindInfo = new Gson().fromJson(dataObject, UserThridPartBindInfo.class);
            userThridPartBindInfo.setMessage(message);
            userThridPartBindInfo.setCode(code);
            return userThridPartBindInfo;
        } else {
            // Without "data", this instance keeps whatever binding fields it already held.
            setCode(code);
            setMessage(message);
            return this;
        }
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isQqBind() {
        // Any value other than "1", null included, reads as not bound.
        return "1".equals(qq_bind_status);
    }

    public void setQqBindStatus(String qq_bind_status) {
        this.qq_bind_status = qq_bind_status;
    }

    public boolean isWechatBind() {
        return "1".equals(wechat_bind_status);
    }

    public void setWechatBindStatus(String wechat_bind_status) {
        this.wechat_bind_status = wechat_bind_status;
    }

    public boolean isWeiboBind() {
        return "1".equals(weibo_bind_status);
    }

    public void setWeiboBindStatus(String weibo_bind_status) {
        this.weibo_bind_status = weibo_bind_status;
    }

    public String getQqNickname() {
        return qq_nickname;
    }

    public void setQqNickname(String qq_nickname) {
        this.qq_nickname = qq_nickname;
    }

    public String getWechatNickname() {
        return wechat_nickname;
    }

    public void setWechatNickname(String wechat_nickname) {
        this.wechat_nickname = wechat_nickname;
    }

    public String getWeiboNickname() {
        return weibo_nickname;
    }

    public void setWeiboNickname(String weibo_nickname) {
        this.weibo_nickname = weibo_nickname;
    }
}
