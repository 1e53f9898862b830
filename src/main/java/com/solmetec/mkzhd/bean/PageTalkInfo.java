/*
 * Carries one page id and that page's talk count, both as unconverted text with getters only.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

@Keep
public class PageTalkInfo {
    String page_id;
    String talk_count;
    public String getPageId(){return page_id;}
    public String getTalkCount(){return talk_count;}

}
