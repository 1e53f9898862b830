/*
 * Parses a follow-state response by hand into code, message and a boolean follow flag.
 */
package com.solmetec.mkzhd.bean.social;

import android.support.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ConvertData;

@Keep
public class FollowResult extends BaseResult implements ConvertData<FollowResult> {

    private boolean isFollow;

    public boolean isFollow() {
        return isFollow;
    }

    /**
     * Builds and returns a new FollowResult instead of filling the receiver, so convert can be
     * called on any instance.
     */
    @Override
    public FollowResult convert(JsonElement element) throws Exception {
        JsonObject jsonObject = element.getAsJsonObject();

        // code and message become null when the key is missing or holds JSON null.
        String code = jsonObject.has("code") && !jsonObject.get("code").isJsonNull() ? jsonObject.get("code").getAsString() : null;
        String msg = jsonObject.has("message") && !jsonObject.get("message").isJsonNull() ? jsonObject.get("message").getAsString() : null;

        FollowResult result = new FollowResult();
        // A missing data object or is_follow key leaves isFollow false. is_follow counts as true
        // only when its string form is "1", e.g. 1 or "1", while 2 or "true" give false. A data
        // value that is not a JSON object makes the cast throw out of convert.
        if (jsonObject.has("data")) {
            JsonObject data = jsonObject.getAsJsonObject("data");
            if (data.has("is_follow")) {
                result.isFollow = "1".equals(data.get("is_follow").getAsString());
            }
        }
        result.setCode(code);
        result.setMessage(msg);
        return result;
    }
}
