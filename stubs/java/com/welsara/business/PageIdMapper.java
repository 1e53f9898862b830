package com.welsara.business;

/**
 * Stand-in for the welsara analytics SDK's page-id table (the SDK can't be had): a page is reported
 * under its own name. Sends nothing.
 */
public class PageIdMapper {
    private static final PageIdMapper INSTANCE = new PageIdMapper();

    public static PageIdMapper getInstance() {
        return INSTANCE;
    }

    public String getPageId(String pageName) {
        return pageName;
    }
}
