/*
 * Holds one page of the discovery feed for the CountedDataList contract: getCount returns the
 * count the server sent, and getDataList returns this page's items. Each ListBean carries a link
 * and an int type.
 */
package com.solmetec.mkzhd.bean.find;

import android.support.annotation.Keep;

import com.solmetec.library.base.bean.CountedDataList;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the discovery feed.
 */
@Keep
public class FindBean implements CountedDataList<FindBean.ListBean>, Serializable {

    private int count;
    private List<ListBean> list;

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public List<ListBean> getDataList(int page) {
        // The page argument is ignored, and the same list comes back for any page, because each
        // FindBean holds exactly one page.
        return list;
    }

    @Keep
    public static class ListBean implements Serializable {

        private String link;
        private int type;

        public String getLink() {
            return link;
        }

        public int getType() {
            return type;
        }
    }
}
