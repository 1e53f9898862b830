package com.solmetec.mkzhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.solmetec.mkzhd.business.category.CategoryFragment;
import com.umeng.umzid.cache.BookshelfFragment;
import com.umeng.umzid.cache.MainPageFragment;
import com.umeng.umzid.cache.UserCenterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The launcher, started as Android starts it, ends on MainActivity, whose four tabs each show their page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void backend() {
        StandIn.server();
    }

    @Test
    public void launcherOpensMainActivity() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.solmetec.mkzhd");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        splash.get().close();
        Intent next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(shown(main) instanceof MainPageFragment);

        int[] tabs = {R.id.tab_category, R.id.tab_bookshelf, R.id.tab_mine, R.id.tab_home};
        Class<?>[] pages = {CategoryFragment.class, BookshelfFragment.class, UserCenterFragment.class, MainPageFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(pages[i].getSimpleName(), pages[i].isInstance(shown(main)));
        }
    }

    @Test
    public void onlyTheFirstRunShowsTheIntro() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(first.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof WelcomeFragment);
        first.close();

        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(later.isFinishing());
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    private static Fragment shown(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.content && f.isVisible()) {
                return f;
            }
        }
        return null;
    }
}
