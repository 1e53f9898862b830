/*
 * Builds a registration response bean from a JSON envelope, reading code and message from the top
 * level and the bean's own fields from the nested data object. convert does the parsing;
 * getExpiresIn then turns the stored expires_in text into an int.
 */
package com.solmetec.mkzhd.bean.auth;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.umeng.umzid.cache.ParseUtils;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ConvertData;

@Keep
public class RegisterGetNumBean extends BaseResult implements ConvertData<RegisterGetNumBean> {

    private String expires_in;

    public int getExpiresIn() {
        // Passes 0 as the fallback to ParseUtils.parseIntOr, so a missing or non-numeric
        // expires_in reads as 0.
        return ParseUtils.parseIntOr(expires_in, 0);
    }

    @Override
    public RegisterGetNumBean convert(JsonElement jsonElement) throws Exception {
        JsonObject json = jsonElement.getAsJsonObject();
        // A missing or JSON-null code gives null here instead of reaching getAsString, which would
        // fail on a null element.
        String code = json.has("code") && !json.get("code").isJsonNull() ? json.get("code").getAsString() : null;
        String message = json.has("message") && !json.get("message").isJsonNull() ? json.get("message").getAsString() : null;
        RegisterGetNumBean data;
        if (json.has("data")) {

            JsonObject dataJson = json.getAsJsonObject("data");
            Gson gson = new Gson();
            data = gson.fromJson(dataJson, RegisterGetNumBean.class);
        } else {
            data = new RegisterGetNumBean();
        }
        // Set after Gson parsing so the envelope's code and message replace anything Gson read
        // from the data object.
        data.setCode(code);
        data.setMessage(message);
        return data;
    }
}
