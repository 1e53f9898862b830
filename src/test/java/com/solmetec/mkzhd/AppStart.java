/*
 * Drives the app through a fixed tour of screens under Robolectric, with native graphics so real
 * pixels are drawn. The tour launches the splash from a launcher intent. Each later screen is
 * built from the intent the previous one recorded as started, so extras pass along as the app
 * chose them. After every step, settle lets background replies reach the UI, and show prints the
 * screen's texts and saves a PNG. Later steps reuse main and detail, so the order of steps cannot
 * be shuffled freely.
 */
package com.solmetec.mkzhd;

import static com.solmetec.mkzhd.Screens.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.solmetec.mkzhd.business.category.CategoryListActivity;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.business.detail.comment.CommentListActivity;
import com.solmetec.mkzhd.business.read.ReadActivity;
import com.solmetec.mkzhd.business.pay.ChargeVipActivity;
import com.solmetec.mkzhd.business.pay.PayMethodActivity;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.account.MyAccountActivity;
import com.solmetec.mkzhd.business.main.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README), not a test: launches the app as Android would, with the stand-in
 * backend, and prints what each screen shows and writes a PNG of it under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * A single JUnit method, so the runner sets up the application once. An exception at any step
     * ends the tour, leaving behind the PNGs written so far.
     */
    @Test
    public void start() throws Exception {
        // Called before the first activity is built, so whatever the server sets up is in place
        // when the splash starts.
        StandIn.server();
        // The intent the system sends for a launcher icon. setPackage ties it to this app's
        // package.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.solmetec.mkzhd");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        show("1-splash", splash);
        // Two seconds of main-looper time let the splash's posted and delayed work run, so the
        // second shot shows the state after it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        show("2-after-splash", splash);
        splash.close();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        // MainActivity is built from the intent the splash recorded, so it receives exactly the
        // extras the splash put there.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Three seconds of idling let the main screen's delayed posts run before its first shot.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        show("3-main", main);

        // Browse by category: the category tab, its first theme, and search from there.
        main.findViewById(R.id.tab_category).performClick();
        settle();
        show("4-category", main);
        GridView themes = main.findViewById(R.id.grid_menu2);
        // Clicks the first child at position 0 and passes 0 as the id rather than asking the
        // adapter, unlike the home row further down.
        themes.performItemClick(themes.getChildAt(0), 0, 0);
        Intent theme = Shadows.shadowOf(main).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(CategoryListActivity.class, theme).setup().get();
        settle();
        show("5-category-list", list);
        // Search is opened from the main screen, not the category list, so its intent is read from
        // main's shadow.
        main.findViewById(R.id.search_tv).performClick();
        Intent searching = Shadows.shadowOf(main).getNextStartedActivity();
        Activity search = Robolectric.buildActivity(SearchActivity.class, searching).setup().get();
        settle();
        show("6-search", search);
        ((TextView) search.findViewById(R.id.edit)).setText("星海");
        search.findViewById(R.id.cancel_sure).performClick();
        settle();
        show("7-search-result", search);

        // View a comic: the home tab's first recommended row opens its detail.
        main.findViewById(R.id.tab_home).performClick();
        settle();
        GridView row = main.findViewById(R.id.fine_grid_layout);
        // The id comes from the adapter, so the listener gets the same id a real tap on that row
        // would pass.
        row.performItemClick(row.getChildAt(0), 0, row.getAdapter().getItemId(0));
        Intent opening = Shadows.shadowOf(main).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(ComicDetailActivity.class, opening).setup().get();
        settle();
        show("8-detail", detail);

        // The comments of that comic, opened from the detail.
        detail.findViewById(R.id.comment_layout).performClick();
        // The comment list's intent is read from detail's shadow. The detail stays alive for the
        // read step below.
        Activity commentList = Robolectric.buildActivity(CommentListActivity.class,
                Shadows.shadowOf(detail).getNextStartedActivity()).setup().get();
        settle();
        show("8-comments", commentList);

        // Read: the detail's read button opens the first chapter with the stand-in's page images.
        detail.findViewById(R.id.read_layout).performClick();
        // The read button's start is taken from the for-result queue, and its intent is what
        // ReadActivity is built from.
        Activity read = Robolectric.buildActivity(ReadActivity.class,
                Shadows.shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        settle();
        show("8-read", read);

        // The mine tab: a new account is registered with the stand-in's SMS code, then the wallet and the pay sheet.
        main.findViewById(R.id.tab_mine).performClick();
        settle();
        show("9-mine", main);
        // While logged out, the account row leads to the login screen. register then signs up
        // there with the password given.
        main.findViewById(R.id.account_layout).performClick();
        register(Screens.start(main, LoginActivity.class), "secret1");
        settle();
        show("10-mine-logged-in", main);
        // Tapping the same row again, now logged in, opens the wallet.
        main.findViewById(R.id.account_layout).performClick();
        Activity wallet = Robolectric.buildActivity(MyAccountActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        show("11-wallet", wallet);
        wallet.findViewById(R.id.click_buy_vip).performClick();
        Activity plans = Robolectric.buildActivity(ChargeVipActivity.class, Shadows.shadowOf(wallet).getNextStartedActivity()).setup().get();
        settle();
        show("12-vip-plans", plans);
        plans.findViewById(R.id.btn_pay).performClick();
        // Each purchase step is built from the previous screen's recorded intent: wallet, then VIP
        // plans, then the pay-method sheet.
        Activity sheet = Robolectric.buildActivity(PayMethodActivity.class, Shadows.shadowOf(plans).getNextStartedActivity()).setup().get();
        settle();
        show("13-pay-sheet", sheet);
    }

    /** Lets the stand-in's answers arrive and be shown. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of a 50 ms sleep plus 50 ms of looper time, about one second of each.
        // Sleeping gives other threads time to post their replies, and idling runs those posts on
        // the main thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "):" + texts(activity));
        // A view that has not been laid out has width or height 0, which Bitmap.createBitmap
        // rejects, so each side is at least 1 pixel.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so the PNGs land under the directory the run starts in. mkdirs does
        // nothing when the directory already exists.
        File dir = new File("target/start");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
