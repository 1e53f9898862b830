/*
 * Tests the start-up path: SplashActivity, then MainActivity and its tabs, and the first-run
 * sequence of intro, location permission, privacy dialog and saved advert. Timed work is driven by
 * advancing the main looper by two seconds, and work finished elsewhere by polling with real
 * sleeps. The second test's later splash relies on what its first half saved in Prefs and
 * StartAdvertCache.
 */
package com.solmetec.mkzhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import com.solmetec.mkzhd.business.category.CategoryFragment;
import com.umeng.umzid.cache.BookshelfFragment;
import com.umeng.umzid.cache.MainPageFragment;
import com.umeng.umzid.cache.Prefs;
import com.umeng.umzid.cache.StartAdvertCache;
import com.umeng.umzid.cache.UserCenterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The launcher, started as Android starts it, ends on MainActivity, whose four tabs each show their page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void backend() {
        // Starts the backend before any screen, so the app's first requests already reach it.
        StandIn.server();
    }

    @Test
    public void launcherOpensMainActivity() {
        // The action, category and package that the home screen's launch uses.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.solmetec.mkzhd");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Lets two seconds of looper time pass so the splash's timed work runs before it is
        // closed.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        splash.get().close();
        // The screen that closing the splash started is taken from its shadow.
        Intent next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(shown(main) instanceof MainPageFragment);

        // Home comes last, so every click switches away from the page already shown and the loop
        // ends back on MainPageFragment.
        int[] tabs = {R.id.tab_category, R.id.tab_bookshelf, R.id.tab_mine, R.id.tab_home};
        Class<?>[] pages = {CategoryFragment.class, BookshelfFragment.class, UserCenterFragment.class, MainPageFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(pages[i].getSimpleName(), pages[i].isInstance(shown(main)));
        }
    }

    @Test
    public void firstRunShowsIntroAndPrivacyLaterRunTheSavedAdvert() throws Exception {
        // The screen turns during the splash; the intro still follows it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().recreate().get();
        // Two seconds of looper time for the splash to place WelcomeFragment in the content
        // container, even after recreate().
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(splash.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof WelcomeFragment);
        splash.close();

        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.app.Fragment asking = null;
        // Polls up to 50 times with 100 ms sleeps, about 5 seconds, for the RxPermissions fragment
        // that carries the permission request.
        for (int i = 0; i < 50 && asking == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            asking = first.getFragmentManager().findFragmentByTag("RxPermissions");
        }
        // The user denies the location permission; the city stays unknown.
        asking.onRequestPermissionsResult(42, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog privacy = null;
        // Waits for both the privacy dialog and a saved start advert, so the later splash has an
        // advert to show.
        for (int i = 0; i < 50 && (privacy == null || StartAdvertCache.readStartAdvert(first) == null); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            privacy = ShadowDialog.getLatestDialog();
        }
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.agree_tv).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(privacy.isShowing());
        // The agree click stored true under this Prefs key.
        assertTrue(Prefs.getBoolean("mkz_have_show_privacy_dialog", false));

        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // With the intro done and an advert saved, a later splash shows StartAdFragment instead of
        // WelcomeFragment.
        assertTrue(later.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof StartAdFragment);
    }

    private static Fragment shown(MainActivity main) {
        // Pending tab transactions run first so isVisible reflects the last click; returns null
        // when no visible fragment sits in R.id.content.
        main.getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.content && f.isVisible()) {
                return f;
            }
        }
        return null;
    }
}
