package com.umeng.umzid.cache;

/**
 * A page whose content can be reloaded on request; the member is refresh() of PageRefreshable,
 * which the bookshelf calls on its tabs.
 */
public interface Refreshable2 extends PageRefreshable {
}
