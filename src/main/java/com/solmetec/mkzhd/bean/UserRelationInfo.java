/*
 * Reads a user's follow and fan counts with the same envelope parsing as UserFundInfo: counts from
 * the data object, code and message from the top level.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ConvertData;

/**
 * Follow and fan counts of a user, read from user/info/ or person/info/.
 */
@Keep
public class UserRelationInfo extends BaseResult implements ConvertData<UserRelationInfo> {
    private int attentions_count;
    private int fans_count;

    /**
     * Copies only the two counts and leaves the target's code and message as they were.
     */
    public void copyTo(UserRelationInfo info) {
        info.attentions_count = attentions_count;
        info.fans_count = fans_count;
    }

    @Override
    public UserRelationInfo convert(JsonElement element) throws Exception {
        JsonObject obj = element.getAsJsonObject();
        // Missing or non-object data gives zero counts.
        UserRelationInfo result = obj.has("data") && obj.get("data").isJsonObject()
                ? new Gson().fromJson(obj.get("data"), UserRelationInfo.class) : new UserRelationInfo();
        result.setCode(obj.has("code") && !obj.get("code").isJsonNull() ? obj.get("code").getAsString() : null);
        result.setMessage(obj.has("message") && !obj.get("message").isJsonNull() ? obj.get("message").getAsString() : null);
        return result;
    }

    /**
     * Exposes attentions_count, the JSON name, as the follow count.
     */
    public int getFollowCount() {
        return attentions_count;
    }

    public void setFollowCount(int followCount) {
        this.attentions_count = followCount;
    }

    public int getFansCount() {
        return fans_count;
    }
}
