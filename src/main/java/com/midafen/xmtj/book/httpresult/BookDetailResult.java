package com.midafen.xmtj.book.httpresult;

import android.support.annotation.Keep;

import com.midafen.xmtj.book.bean.BookBean;
import com.umeng.umzid.cache.afg;
import com.umeng.umzid.cache.vg;
import com.umeng.umzid.cache.vl;
import com.umeng.umzid.cache.vo;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ConvertData;

/**
 * Parses the book detail by hand from the "data" member of the response.
 */
@Keep
public class BookDetailResult extends BaseResult implements ConvertData<BookDetailResult>{

    public BookBean data;

    @Override
    public BookDetailResult convert(vl ele) throws Exception {
        vo obj = ele.k();
        // Without a "data" member this object is returned as it is, with data left null.
        if(obj.a("data")){
            BookDetailResult result = new BookDetailResult();
            ele = obj.d("data");
            result.data = new vg().a(ele,BookBean.class);
            afg.a("");
            return result;
        }
        return this;
    }
}
