package com.umeng.umzid.cache;

/**
 * A bookshelf tab that reloads its content when it is shown; the member is refresh() of
 * PageRefreshable, which the bookshelf calls on its tabs.
 */
public interface RefreshableTab extends PageRefreshable {
}
