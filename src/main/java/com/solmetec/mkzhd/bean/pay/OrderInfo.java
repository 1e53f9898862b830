/*
 * Parses an order response into a code, a message and a flat string map made from the data
 * object's entries. convert builds and returns a new instance and leaves the receiver unchanged,
 * so callers must use its return value.
 */
package com.solmetec.mkzhd.bean.pay;

import android.support.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.umeng.umzid.cache.ParseUtils;
import com.solmetec.library.base.bean.ConvertData;

import java.util.HashMap;
import java.util.Map;

@Keep
public class OrderInfo implements ConvertData<OrderInfo> {
    private String mCode;
    private String mMessage;
    private Map<String, String> mInfoMap;

    @Override
    public OrderInfo convert(JsonElement jsonElement) throws Exception {
        OrderInfo info = new OrderInfo();
        JsonObject elem = jsonElement.getAsJsonObject();
        // A missing code or message key makes get return null and the getAsString call throw;
        // convert passes that exception to its caller.
        String code = elem.get("code").getAsString();
        String message = elem.get("message").getAsString();
        info.mCode = code;
        info.mMessage = message;
        // Without a data key the map stays empty rather than null.
        Map<String, String> map = new HashMap<>();
        if (elem.has("data")) {
            JsonObject dataObj = elem.getAsJsonObject("data");
            for (Map.Entry<String, JsonElement> entry : dataObj.entrySet()) {
                // Each data value must be a JSON primitive; a nested object or array makes
                // getAsString throw and ends the whole conversion.
                String value = entry.getValue().getAsString();
                map.put(entry.getKey(), value);
            }
        }
        info.mInfoMap = map;
        return info;
    }

    public int getCode() {
        // Passes 0 as the fallback to parseIntOr, so a code that is not an int reads as 0.
        return ParseUtils.parseIntOr(mCode, 0);
    }

    public String getMessage() {
        return mMessage;
    }

    public Map<String, String> getInfo() {
        return mInfoMap;
    }

}
