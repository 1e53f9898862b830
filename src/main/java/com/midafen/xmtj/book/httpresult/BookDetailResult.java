/*
 * Turns a raw JSON response into a result whose data field holds a single BookBean.
 */
package com.midafen.xmtj.book.httpresult;

import android.support.annotation.Keep;

import com.midafen.xmtj.book.bean.BookBean;
import com.umeng.umzid.cache.DebugLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ConvertData;

@Keep
public class BookDetailResult extends BaseResult implements ConvertData<BookDetailResult>{

    public BookBean data;

    @Override
    public BookDetailResult convert(JsonElement ele) throws Exception {
        JsonObject obj = ele.getAsJsonObject();
        if(obj.has("data")){
            BookDetailResult result = new BookDetailResult();
            ele = obj.getAsJsonObject("data");
            result.data = new Gson().fromJson(ele,BookBean.class);
            DebugLog.logDebug("");
            return result;
        }
        return this;
    }
}
