/*
 * Holds one recommendation block: an id string, a list of ComicBeanNoCountResult and a style
 * number. convert fills this same instance from a JSON object and returns it, so a repeated call
 * overwrites the previous list and id.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.solmetec.library.base.bean.ConvertData;

import java.util.List;

@Keep
public class GuessYouLikeComicBeans implements ConvertData<GuessYouLikeComicBeans> {

    private String jsonid;
    private List<ComicBeanNoCountResult> list;
    private int style;

    public void setStyle(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    public void setJsonid(String jsonid) {
        this.jsonid = jsonid;
    }

    /**
     * Turns null or empty into "", so callers get a non-null string.
     */
    public String getJsonid() {
        if(TextUtils.isEmpty(jsonid)){
            return "";
        }
        return jsonid;
    }

    public void setDataList(List<ComicBeanNoCountResult> list) {
        this.list = list;
    }

    public List<ComicBeanNoCountResult> getDataList() {
        return list;
    }


    @Override
    public GuessYouLikeComicBeans convert(JsonElement t) throws Exception {
        JsonObject jot = t.getAsJsonObject();
        // jsonid is read before data is checked, and stored only after the list has been parsed.
        String plid = jot.get("jsonid").getAsString();
        // Without a data key the list keeps its previous value, which is null on a fresh instance.
        if(jot.has("data")){
            JsonElement dataValue = jot.get("data");
            // The TypeToken carries the element type so Gson builds ComicBeanNoCountResult items
            // rather than generic maps.
            list  = new Gson().fromJson(dataValue,new TypeToken<List<ComicBeanNoCountResult>>(){}.getType());
        }
        setJsonid(plid);
        return this;
    }
}
