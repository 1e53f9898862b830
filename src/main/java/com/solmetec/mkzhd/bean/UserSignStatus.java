/*
 * Turns a raw response into a UserSignStatus carrying an int status plus the response code and
 * message.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ConvertData;

@Keep
public class UserSignStatus extends BaseResult implements ConvertData<UserSignStatus> {

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public UserSignStatus convert(JsonElement originResult) throws Exception {
        JsonObject jsonObject = originResult.getAsJsonObject();
        // A missing key and a JSON null both give null here instead of an exception; for example,
        // {"code":"0"} yields code "0" and message null.
        String code = jsonObject.has("code") && !jsonObject.get("code").isJsonNull() ? jsonObject.get("code").getAsString() : null;
        String message = jsonObject.has("message") && !jsonObject.get("message").isJsonNull() ? jsonObject.get("message").getAsString() : null;
        UserSignStatus result;
        // A data object is parsed into a new instance whose status comes from the data's status
        // field. Without data the receiver is returned and keeps whatever status it had, which is
        // 0 if it was never set.
        if (jsonObject.has("data")) {
            JsonObject dataObj = jsonObject.get("data").getAsJsonObject();
            result = new Gson().fromJson(dataObj, UserSignStatus.class);
            result.setMessage(message);
            result.setCode(code);
        } else {
            result = this;
            this.setCode(code);
            this.setMessage(message);
        }
        return result;
    }
}
