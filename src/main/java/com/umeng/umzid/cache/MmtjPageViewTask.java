/*
 * Builds a page report with the page type under "ttyp". The three-argument form names it
 * "pageStay" when stay is true and also stores the start flag.
 */
package com.umeng.umzid.cache;

/**
 * A page view, or with the start flag one end of a stay on a page.
 */
public class MmtjPageViewTask extends MmtjReportTask {

    public MmtjPageViewTask(String ttyp) {
        super("pageView");
        put("ttyp", ttyp);
    }

    public MmtjPageViewTask(String ttyp, boolean isStart, boolean stay) {
        super(stay ? "pageStay" : "pageView");
        put("ttyp", ttyp);
        put("start", isStart);
    }
}
