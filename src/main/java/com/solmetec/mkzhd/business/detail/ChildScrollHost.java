package com.solmetec.mkzhd.business.detail;

/**
 * The host of child lists under a shared header (the wallet, a user's home page): each child
 * reports how far it has scrolled, and the host moves its header to follow.
 */
public interface ChildScrollHost {

    /**
     * @param scrollY how far the child list has scrolled, in pixels
     * @param extra   what the child adds: its tab index, or the toolbar height
     */
    void onChildScroll(int scrollY, int extra);
}
