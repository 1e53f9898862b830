/*
 * Checks three small rules in isolation. An Rx stream composed with
 * LifecycleFragment.bindToLifecycle must stop and unsubscribe when its host activity is destroyed.
 * PageImageLoader adds a quality suffix and a cache mark to page URLs and strips the mark again,
 * and FormatUtils abbreviates large counts.
 */
package com.umeng.umzid.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.subjects.PublishSubject;

/** The lifecycle binding, the image URL rules and the count format the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class FoundationRulesTest {

    /**
     * Public and static with the implicit no-argument constructor, as the fragment manager
     * requires of a fragment class; it adds nothing to LifecycleFragment.
     */
    public static class ShownFragment extends LifecycleFragment {
    }

    @Test
    public void requestBoundToAScreenStopsWhenTheScreenEnds() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        ShownFragment fragment = new ShownFragment();
        // commitNow attaches the fragment at once, so its lifecycle is running before the
        // subscription is made.
        controller.get().getSupportFragmentManager().beginTransaction().add(fragment, "shown").commitNow();

        PublishSubject<String> results = PublishSubject.create();
        final List<String> seen = new ArrayList<>();
        results.compose(fragment.<String>bindToLifecycle()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                seen.add(s);
            }
        });
        results.onNext("first page");
        // Drives the activity through pause, stop and destroy; by destroy the binding must have
        // dropped the subscriber.
        controller.pause().stop().destroy();
        results.onNext("after close");

        assertEquals(1, seen.size());
        // hasObservers being false shows the subscription was removed, not just that values were
        // filtered out.
        assertFalse(results.hasObservers());
    }

    @Test
    public void pageUrlsGetTheQualitySuffixAndCacheMark() {
        assertEquals("http://img/1.jpg!page-1200", PageImageLoader.appendSuffixForUrl("http://img/1.jpg", "!page-1200"));
        // For a .gif the requested !page-1200 comes back as !page-800.
        assertEquals("http://img/2.gif!page-800", PageImageLoader.appendSuffixForUrl("http://img/2.gif", "!page-1200"));
        // A null URL gives an empty string, not null.
        assertEquals("", PageImageLoader.buildUrl(null, "!page-1200", true));

        String cached = PageImageLoader.buildUrl("http://img/1.jpg", "!page-1200", true);
        assertTrue(PageImageLoader.isForCache(cached));
        assertFalse(PageImageLoader.isForCache("http://img/1.jpg!page-1200"));
        // getCleanUrl removes only the cache mark and keeps the quality suffix.
        assertEquals("http://img/1.jpg!page-1200", PageImageLoader.getCleanUrl(cached));
    }

    @Test
    public void countsAreShownInTenThousandsAndHundredMillions() {
        // 9999 stays plain; 52000 becomes 5.2 with the ten-thousand unit, and 150000000 becomes
        // 1.5 with the hundred-million unit.
        assertEquals("9999", FormatUtils.formatCount(9999));
        assertEquals("5.2万", FormatUtils.formatCount(52000));
        assertEquals("1.5亿", FormatUtils.formatCount(150000000L));
    }
}
