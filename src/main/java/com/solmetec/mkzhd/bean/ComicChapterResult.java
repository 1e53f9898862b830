/*
 * Models a chapter-page response: the base result fields come from BaseResult, while data holds
 * the page list and two flag strings. convert builds a fresh instance from the JSON with Gson, and
 * the flag getters turn the string flags into booleans.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ConvertData;

import java.util.List;

@Keep
public class ComicChapterResult extends BaseResult implements ConvertData<ComicChapterResult> {

    public static final String CODE_NEED_LOGIN = "102";

    private FeeChapterData data;
    public FeeChapterData getData() {
        return data;
    }

    public void setData(FeeChapterData data) {
        this.data = data;
    }


    @Keep
    public static class FeeChapterData {
        private List<ChapterPage> list;
        private String is_auto;
        private String buy_status;

        public void setList(List<ChapterPage> list) {
            this.list = list;
        }

        public List<ChapterPage> getList() {
            return list;
        }


        /**
         * Only the exact string "1" counts as true; null, "0" or any other value gives false, and
         * isBuyNow treats buy_status the same way.
         */
        public boolean isAuto() {
            return "1".equals(is_auto);
        }

        public boolean isBuyNow() {
            return "1".equals(buy_status);
        }

    }


    /**
     * Ignores the fields of this instance and returns a new object parsed from the whole element,
     * so code, message and data all come from the JSON.
     */
    @Override
    public ComicChapterResult convert(JsonElement t) throws Exception {
        return new Gson().fromJson(t, ComicChapterResult.class);
    }
}
