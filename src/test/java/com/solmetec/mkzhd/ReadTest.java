/*
 * Each test drives ReadActivity through Robolectric against the shared backend from StandIn, and
 * checks two sides. One is what the reader renders: the fully visible page with a loaded image,
 * titles and buttons. The other is what the backend recorded: requests served, chapters bought,
 * and gold and coupons left. The reader is always launched by readFromDetail, which assembles the
 * extras the comic detail screen would pass. Results that arrive later are awaited with
 * Screens.waitFor rather than read at once. Tests that need an account call register first, so
 * each starts from a new uid with no gold, coupons or purchases.
 */
package com.solmetec.mkzhd;

import static com.solmetec.mkzhd.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.bean.ChapterPage;
import com.solmetec.mkzhd.bean.ComicDetail;
import com.solmetec.mkzhd.business.pay.ChargeVipActivity;
import com.solmetec.mkzhd.business.read.ChapterLoader;
import com.solmetec.mkzhd.business.read.ComicUnshelvesActivity;
import com.solmetec.mkzhd.business.read.ReadActivity;
import com.solmetec.mkzhd.business.read.ReadPrefs;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.business.user.account.MyAccountActivity;
import com.solmetec.standin.Backend;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.ChapterPageAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading a chapter: the reader opened as the comic detail opens it, its pages from the stand-in,
 * the next chapter, a paid chapter, the reading history and a danmaku; then the rules they rest
 * on (logged out, buying with gold, image quality, a comic taken down).
 */
@RunWith(RobolectricTestRunner.class)
public class ReadTest {
    private Backend backend;
    private Context context;

    /**
     * Runs before every test; StandIn.server() starts the backend only on its first call, so later
     * tests reuse the same server and its request log.
     */
    @Before
    public void backend() {
        backend = StandIn.server().backend();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void readFromTheDetailOpensTheFirstChapterWithItsPagesFromTheStandIn() {
        // No chapter id is given, so readFromDetail starts at the first chapter of the list, which
        // here is 20011.
        ReadActivity read = readFromDetail("10001", null).get();
        // shownPage stays null until a page is fully visible and its image has decoded into a
        // BitmapDrawable, so this waits for both the chapter load and the image load.
        waitFor(() -> shownPage(read) != null);
        ChapterPage page = shownPage(read);
        assertEquals("20011", page.getChapterId());
        assertEquals(1, page.getPageIndex());
        // The count in the title moves from 1/4 here to 2/4 after next_chapter, so it follows the
        // chapter's position in a list of four.
        assertEquals("星海旅人  1/4", text(read, R.id.title));
        // Exact path including the size suffix: with no quality chosen the image is asked for with
        // 800, against 1200 after the quality change in anotherImageQualityLoadsThePagesAgainInIt.
        assertTrue(served("/img/page-20011-1.png!page-800-x"));
    }

    @Test
    public void nextChapterMovesOnToItsPages() {
        ReadActivity read = readFromDetail("10001", null).get();
        waitFor(() -> shownPage(read) != null);
        read.findViewById(R.id.next_chapter).performClick();
        // Waiting only for a non-null page would pass on the old chapter's page still in view, so
        // the chapter id is checked as well.
        waitFor(() -> shownPage(read) != null && "20012".equals(shownPage(read).getChapterId()));
        assertEquals(1, shownPage(read).getPageIndex());
        assertEquals("星海旅人  2/4", text(read, R.id.title));
        assertTrue(served("/img/page-20012-1.png!page-800-x"));
    }

    @Test
    public void aPaidChapterWithNoGoldShowsTheBuyPromptAndNotItsPages() {
        String uid = register();
        // Keeps the controller, not only the activity, because the test later takes the reader
        // through pause, stop, restart and resume.
        ActivityController<ReadActivity> reader = readFromDetail("10001", "20014");
        ReadActivity read = reader.get();
        // The fee page takes the place of the pages for the new account, which has no purchase and
        // no gold.
        waitFor(() -> read.findViewById(R.id.normal_layout) != null);
        assertEquals(View.VISIBLE, read.findViewById(R.id.normal_layout).getVisibility());
        assertEquals("第4话 暗礁", text(read, R.id.chapter_title));
        TextView buy = read.findViewById(R.id.normal_buy);
        assertEquals(read.getString(R.string.mkz_read_balance_less_to_charge), buy.getText().toString());
        // Together with the next check, this shows the paid chapter's content was never fetched,
        // not merely hidden.
        assertNull(shownPage(read));
        assertFalse(requested("/chapter/content/", "20014"));

        // With no gold, the buy button shows a toast and opens the wallet instead of buying, so
        // nothing is bought and gold stays 0.
        buy.performClick();
        assertEquals(read.getString(R.string.mkz_read_balance_less_to_charge), ShadowToast.getTextOfLatestToast());
        Intent wallet = Shadows.shadowOf(read).getNextStartedActivity();
        assertEquals(MyAccountActivity.class.getName(), wallet.getComponent().getClassName());
        assertTrue(backend.bought(uid).isEmpty());
        assertEquals(0, backend.gold(uid));

        // Gold added while the wallet is in front: back in the reader, the fee page shows it.
        reader.pause().stop();
        backend.creditGold(uid, 100);
        // The wallet is set up with the very intent the reader sent; the wait below then holds
        // until UserManager reports the 100 gold.
        Robolectric.buildActivity(MyAccountActivity.class, wallet).setup();
        waitFor(() -> UserManager.getInstance().getUserFundInfo().getGold() == 100);
        reader.restart().resume();
        // The same reader instance updates its balance label and turns the charge prompt into pay
        // now, with no new reader started.
        waitFor(() -> "元宝 100".equals(text(read, R.id.normal_balance)));
        assertEquals(read.getString(R.string.mkz_pay_now), text(read, R.id.normal_buy));
    }

    @Test
    public void theHistoryThenHoldsTheLastChapterRead() {
        String uid = register();
        // The controller is kept so the test can pause the reader, the step after which the
        // history entry is sent.
        ActivityController<ReadActivity> reader = readFromDetail("10001", null);
        ReadActivity read = reader.get();
        waitFor(() -> shownPage(read) != null);
        read.findViewById(R.id.next_chapter).performClick();
        waitFor(() -> shownPage(read) != null && "20012".equals(shownPage(read).getChapterId()));
        reader.pause();
        // Polls the backend's request log for /history/add/ with a parameter holding chapter
        // 20012.
        waitFor(() -> requested("/history/add/", "20012"));

        // The comic just read is the first entry in both the local prefs list and the backend's
        // list, hence get(0).
        ComicBean local = ReadPrefs.getReadHistory(context).get(0);
        assertEquals("10001", local.getComicId());
        assertEquals("20012", local.getLastReadChapterId());
        assertEquals("10001", backend.history(uid).get(0));
        // Reads the history back through the app's own API client with the session's uid and sign,
        // as a logged-in screen would.
        List<ComicBean> onServer = ApiManager.getInstance(context)
                .getHistory(UserManager.getInstance().getUid(), UserManager.getInstance().getSign(), "101")
                .toBlocking().first();
        assertEquals("20012", onServer.get(0).getLastReadChapterId());

        // A fresh MainActivity's bookshelf tab must render the last chapter read, 第2话, as the
        // reading position.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_bookshelf).performClick();
        waitFor(() -> texts(main).contains("读到 第2话 失重"));
    }

    @Test
    public void aDanmakuSentIsListedOnThePage() {
        // Sending a danmaku needs a logged-in account; the uid itself is not needed here.
        register();
        ReadActivity read = readFromDetail("10001", null).get();
        waitFor(() -> shownPage(read) != null);
        read.findViewById(R.id.tab_send_barrage).performClick();
        // The send button opens an AlertDialog; its input is found with findFirst as the first
        // EditText in the dialog's view tree.
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) findFirst(editor.getWindow().getDecorView(), EditText.class)).setText("星海真美");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // danmakuOnShownPage gathers the text of every marquee in the attached page views, so this
        // passes once the new text is drawn over any of them.
        waitFor(() -> danmakuOnShownPage(read).contains("星海真美"));
        assertTrue(requested("/talk/add/", "星海真美"));
    }

    // ---- the rules the jobs rest on -----------------------------------------------------------

    @Test
    public void aPaidChapterLoggedOutAsksToLogIn() {
        // UserManager is a process-wide instance, so any session left by an earlier test is
        // cleared first.
        UserManager.getInstance().clearSession(context);
        ReadActivity read = readFromDetail("10003", "20032").get();
        // Logged out, this chapter shows the login prompt in place of both the pages and the fee
        // page.
        waitFor(() -> read.findViewById(R.id.need_login_layout) != null);
        assertEquals(View.VISIBLE, read.findViewById(R.id.need_login_layout).getVisibility());
        read.findViewById(R.id.need_login).performClick();
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(read).getNextStartedActivity().getComponent().getClassName());
        // No content request was made for the locked chapter.
        assertFalse(requested("/chapter/content/", "20032"));
    }

    @Test
    public void withGoldCreditedBuyingAPaidChapterShowsItsPages() {
        String uid = register();
        // Gold is credited on the backend, and refreshAll then pulls it into UserManager before
        // the reader opens, so the fee page already offers pay now.
        backend.creditGold(uid, 100);
        UserManager.getInstance().refreshAll(context);
        waitFor(() -> UserManager.getInstance().getUserFundInfo().getGold() == 100);
        ReadActivity read = readFromDetail("10005", "20053").get();
        waitFor(() -> read.findViewById(R.id.normal_buy) != null);
        TextView buy = read.findViewById(R.id.normal_buy);
        assertEquals(read.getString(R.string.mkz_pay_now), buy.getText().toString());
        buy.performClick();
        waitFor(() -> shownPage(read) != null && "20053".equals(shownPage(read).getChapterId()));
        assertTrue(backend.bought(uid).contains("20053"));
        // 100 credited and 75 left means chapter 20053 cost 25 gold.
        assertEquals(75, backend.gold(uid));
    }

    @Test
    public void aCreditedCouponOpensAPaidChapterFromTheDetailAndIsSpent() {
        String uid = register();
        // Two coupons are credited; the ticket balance label shows that count, and the click
        // spends one, leaving 1.
        backend.creditCoupons(uid, 2);
        ReadActivity read = readFromDetail("10004", "20044").get();
        waitFor(() -> read.findViewById(R.id.normal_read_ticket_btn) != null);
        TextView use = read.findViewById(R.id.normal_read_ticket_btn);
        assertEquals(read.getString(R.string.mkz_use_read_ticket), use.getText().toString());
        assertEquals("阅读劵 2", text(read, R.id.normal_read_ticket_balance));
        use.performClick();
        waitFor(() -> shownPage(read) != null && "20044".equals(shownPage(read).getChapterId()));
        assertTrue(backend.bought(uid).contains("20044"));
        assertEquals(1, backend.coupons(uid));
    }

    @Test
    public void backFromBuyingVipOnAVipChaptersFeePageTheChapterOpens() {
        String uid = register();
        // The same chapter as in the logged-out test; logged in without VIP, its fee page offers
        // buying VIP.
        ActivityController<ReadActivity> reader = readFromDetail("10003", "20032");
        ReadActivity read = reader.get();
        waitFor(() -> read.findViewById(R.id.normal_buy_vip) != null);
        read.findViewById(R.id.normal_buy_vip).performClick();
        Intent plans = Shadows.shadowOf(read).getNextStartedActivity();
        assertEquals(ChargeVipActivity.class.getName(), plans.getComponent().getClassName());

        // The test's own call: the account becomes VIP while the plans are in front.
        backend.addRedeemCode("VIP-" + uid, "vip", 1);
        // Redeems the code through the app's API client with the session sign, so the backend
        // marks this uid as VIP.
        ApiManager.getInstance(context).addExchange("VIP-" + uid, uid, UserManager.getInstance().getSign()).toBlocking().first();
        // UserManager learns of the VIP state only after a fund info refresh, which the next wait
        // confirms.
        UserManager.getInstance().refreshFundInfo(context);
        waitFor(() -> UserManager.getInstance().isVip());
        // The plans screen returns cancelled, yet the reader opens the chapter because the account
        // is now VIP.
        Shadows.shadowOf(read).receiveResult(plans, Activity.RESULT_CANCELED, null);
        waitFor(() -> shownPage(read) != null && "20032".equals(shownPage(read).getChapterId()));
        // No purchase is recorded: the chapter opened through VIP, not by buying it.
        assertTrue(backend.bought(uid).isEmpty());
    }

    @Test
    public void anotherImageQualityLoadsThePagesAgainInIt() {
        ReadActivity read = readFromDetail("10002", null).get();
        waitFor(() -> shownPage(read) != null);
        read.findViewById(R.id.tab_quality).performClick();
        // Idles the looper so the quality dialog is shown and laid out before its list is read.
        ShadowLooper.idleMainLooper();
        RecyclerView qualities = ShadowDialog.getLatestDialog().findViewById(R.id.quality_recycler);
        // Picks the third entry of the quality list; the reader then fetches chapter 20021's first
        // page again with the 1200 suffix.
        qualities.getChildAt(2).findViewById(R.id.quality_layout).performClick();
        waitFor(() -> served("/img/page-20021-1.png!page-1200-x"));
        waitFor(() -> shownPage(read) != null);
        assertEquals("高清", text(read, R.id.tab_quality));
    }

    @Test
    public void aComicTakenDownOpensItsTakenDownPage() {
        // A real detail from the backend with only its status set to "0"; with that status the
        // reader must not show the comic.
        ComicDetail detail = ApiManager.getInstance(context).getComicDetail("10004", null).toBlocking().first();
        detail.setStatus("0");
        Intent intent = ReadActivity.createIntent(context, detail, false);
        ReadActivity read = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        // The reader finishes itself during setup and starts ComicUnshelvesActivity in its place.
        assertTrue(read.isFinishing());
        assertEquals(ComicUnshelvesActivity.class.getName(),
                Shadows.shadowOf(read).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers -------------------------------------------------------------------------------

    /**
     * Starts the reader with the intent the comic detail builds: its read button (chapterId null:
     * the first chapter) or a tap on a chapter of its list.
     */
    private ActivityController<ReadActivity> readFromDetail(String comicId, String chapterId) {
        // Each call below blocks on its Observable's first item, so the intent is complete before
        // the activity starts.
        ApiManager api = ApiManager.getInstance(context);
        ComicDetail detail = api.getComicDetail(comicId, null).toBlocking().first();
        // The chapter list goes through ChapterLoader as the detail screen's list does; its first
        // entry is the start chapter when none is given.
        List<ChapterInfo> chapters = ChapterLoader.loadChapters(context, comicId, null, detail).toBlocking().first();
        // Related comics come from the first page of 10 and are passed along with the chapters.
        List<ComicBean> related = api.getRelatedComics(comicId, 1, 10, null).toBlocking().first().getDataList(10);
        String start = chapterId == null ? chapters.get(0).getChapterId() : chapterId;
        // Only the read-button path resumes at the last page saved for the comic; a tapped chapter
        // starts with no page id.
        String pageId = chapterId == null ? ReadPrefs.getLastPageId(context, comicId) : null;
        Intent intent = ReadActivity.createFullIntent(context, detail, true, chapters, start, pageId, related, false);
        // Set after createFullIntent, so this value wins over anything it put under the same key.
        intent.putExtra("extra_favorite", false);
        // setup() runs create, start and resume, so callers can find views at once; answers from
        // the backend still need waitFor.
        return Robolectric.buildActivity(ReadActivity.class, intent).setup();
    }

    /** The page in view in the reader, when its image is shown; else null. */
    private static ChapterPage shownPage(ReadActivity read) {
        RecyclerView list = read.findViewById(R.id.read_recycler);
        ChapterPageAdapter adapter = (ChapterPageAdapter) list.getAdapter();
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // Only a fully visible item counts; with none, position is NO_POSITION (-1),
        // findViewByPosition returns null and the method returns null.
        int position = layout.findFirstCompletelyVisibleItemPosition();
        View child = layout.findViewByPosition(position);
        // Headers sit before the pages in the adapter, so their count is subtracted; with 1
        // header, position 3 maps to index 2 of getData().
        int at = position - adapter.getHeaderCount();
        ImageView image = child == null ? null : child.findViewById(R.id.image);
        // Requiring a BitmapDrawable means the image has decoded; any other drawable, or none,
        // gives null.
        if (image != null && image.getDrawable() instanceof BitmapDrawable && at >= 0 && at < adapter.getData().size()) {
            return adapter.getData().get(at);
        }
        return null;
    }

    /** The texts running over the shown page. */
    private static String danmakuOnShownPage(ReadActivity read) {
        RecyclerView list = read.findViewById(R.id.read_recycler);
        StringBuilder shown = new StringBuilder();
        // Walks every attached child, not only the fully visible one, and joins their bracketed
        // texts.
        for (int i = 0; i < list.getChildCount(); i++) {
            View marquee = list.getChildAt(i).findViewById(R.id.marqueeView);
            if (marquee != null) {
                shown.append(texts(marquee));
            }
        }
        return shown.toString();
    }

    /**
     * Depth-first, children in index order; returns the view itself when it already matches, and
     * null when nothing does.
     */
    private static View findFirst(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findFirst(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the stand-in served this image path. */
    private boolean served(String path) {
        // Matches the exact path including the size suffix, so a request for the same page at
        // another size does not count.
        for (Backend.Seen seen : backend.requests()) {
            if (seen.path().equals(path)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the stand-in was asked for this path with a parameter holding the value. */
    private boolean requested(String path, String value) {
        // Iterates a copy of the request log; the value matches as a substring of the parameters'
        // toString form, not as one exact parameter value.
        for (Backend.Seen seen : new ArrayList<>(backend.requests())) {
            if (seen.path().equals(path) && seen.params().toString().contains(value)) {
                return true;
            }
        }
        return false;
    }
}
