/*
 * Declares syncScroll, through which the host passes the child's scroll offset, the header height
 * and the tab height.
 */
package com.solmetec.mkzhd.business.detail;

/**
 * A child list under a shared, sliding header: the host tells it where the header now ends so the
 * list can line its first item up with it when it becomes the visible page.
 */
public interface ChildScrollListener {

    void syncScroll(int childScrollY, int headerHeight, int tabHeight);
}
