/*
 * Feedback submission response whose data is a string map; convert reads code and message by hand,
 * then parses data into a map, and getId pulls the id entry out of it.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonElement;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ConvertData;

import java.util.HashMap;

@Keep
public class FeedBackResult extends BaseResult implements ConvertData<FeedBackResult> {

    private HashMap<String, String> data;

    public HashMap<String, String> getData() {
        return data;
    }

    public void setData(HashMap<String, String> data) {
        this.data = data;
    }

    /**
     * Returns the id entry only when it is present and non-empty; an empty map, or an empty or
     * null id, gives null.
     */
    public String getId() {
        if(data.isEmpty()){
            return null;
        }
        else if(TextUtils.isEmpty(data.get("id"))){
            return null;
        }
        else{
            return data.get("id");
        }
    }

    @Override
    public FeedBackResult convert(JsonElement t) throws Exception {
        JsonObject jot = t.getAsJsonObject();
        // Code and message become null when the key is absent or holds JSON null, instead of
        // reaching getAsString.
        String code = jot.has("code") && !jot.get("code").isJsonNull() ? jot.get("code").getAsString() : null;
        String msg = jot.has("message") && !jot.get("message").isJsonNull() ? jot.get("message").getAsString() : null;
        if (jot.has("data")) {
            JsonObject joData = jot.get("data").getAsJsonObject();
            // A new instance is built from the data object itself, then code, message and the map
            // are set on it, so the returned object is not this.
            FeedBackResult rs =  new Gson().fromJson(joData,FeedBackResult.class);
            rs.setMessage(msg);
            rs.setCode(code);
            if(joData == null ||joData.isJsonNull()){
                return rs;
            }
            try {
                // A data object that Gson cannot read as a map only prints the trace; rs is still
                // returned with code and message set.
                rs.setData(new Gson().fromJson(joData, HashMap.class));
            }catch (JsonParseException e){
                e.printStackTrace();
            }
            return rs;
        }else{
            // Without a data key the result is written onto this instance, and data keeps whatever
            // it held before.
            setCode(code);
            setMessage(msg);
            return this;
        }
    }
}
