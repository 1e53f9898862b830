/*
 * Checks under Robolectric that a PullToRefreshListView in BOTH mode, when set refreshing from
 * code, reports that it is refreshing, fires only the pull-down callback, and stops refreshing
 * after onRefreshComplete.
 */
package com.solmetec.library.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.library.views.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The refresh states the list screens drive. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    @Test
    public void refreshingCallsTheListenerUntilCompleted() {
        PullToRefreshListView list = new PullToRefreshListView(RuntimeEnvironment.getApplication());
        // An array, so the anonymous listener can increment the counts: slot 0 counts pull-down
        // calls and slot 1 counts pull-up calls.
        final int[] pulls = new int[2];
        list.setMode(PullToRefreshBase.Mode.BOTH);
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
                pulls[0]++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
                pulls[1]++;
            }
        });

        // Refreshing from code counts as a pull-down: the down callback runs once and the up
        // callback not at all.
        list.setRefreshing();
        assertTrue(list.isRefreshing());
        assertEquals(1, pulls[0]);
        assertEquals(0, pulls[1]);

        list.onRefreshComplete();
        assertFalse(list.isRefreshing());
    }
}
