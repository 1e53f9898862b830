/*
 * Drives the comic detail screen under Robolectric against the fixture's backend, checking what
 * the screen renders and what each button sends or starts. Each test logs in when it needs an
 * account, builds the detail through open(), clicks a layout, and then polls with waitFor until
 * both the backend's recorded state and the views agree, because loading and requests finish later
 * than the click. shownDialog, nextStarted, lastPath and collectIcon read the shown dialog
 * fragment, the popped started intent, the newest recorded request path and the favourite icon's
 * source drawable. Balances live in the UserManager singleton, so a fund refresh must be awaited
 * before a dialog is reopened.
 */
package com.solmetec.mkzhd;

import static com.solmetec.mkzhd.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.business.detail.fanslist.ComicFansListActivity;
import com.solmetec.mkzhd.business.pay.BuyTicketActivity;
import com.solmetec.mkzhd.business.pay.ChargeMoneyActivity;
import com.solmetec.mkzhd.business.read.ReadActivity;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.views.MkzRatingBar;
import com.solmetec.standin.Backend;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The comic detail as a home row opens it: what it shows from the stand-in, favouriting, monthly
 * tickets and gifts against the account's balance, rating, the fans rank and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicDetailTest extends FreshStandInFixture {
    /**
     * Comic whose title, author and counts the first test asserts. Later tests build on those
     * counts: 88 tickets and 40 rewards.
     */
    private static final String COMIC = "10001";

    @Test
    public void detailFromAHomeRowShowsTheComicItsChaptersAndCounts() throws Exception {
        // The home feed's rows open the detail with ComicDetailActivity.newIntent(comicId).
        ComicDetailActivity detail = open();
        assertEquals("星海旅人", text(detail, R.id.title_text));
        assertEquals("青木", text(detail, R.id.author_name));
        assertEquals("3100", text(detail, R.id.collection_count));
        assertEquals("88", text(detail, R.id.ticket_count));
        assertEquals("40", text(detail, R.id.reward_count));
        assertEquals("8.8", text(detail, R.id.score_count));
        assertTrue(text(detail, R.id.status_text).contains("更新至第4话"));
        RecyclerView chapters = detail.findViewById(R.id.recycler_view);
        // Header, the four chapters of the comic, footer.
        assertEquals(6, chapters.getAdapter().getItemCount());
        // Scrolling first makes the RecyclerView bind the row at position 4, the last chapter
        // behind the header at 0. Without a bound row, findViewHolderForAdapterPosition returns
        // null.
        chapters.scrollToPosition(4);
        waitFor(() -> chapters.findViewHolderForAdapterPosition(4) != null);
        // The expected form, a leading space and then each text in brackets, matches how texts()
        // output is compared elsewhere in these tests.
        assertEquals(" [4]", texts(chapters.findViewHolderForAdapterPosition(4).itemView));
    }

    @Test
    public void favouritingSendsTheCallAndTheButtonAndStandInShowIt() throws Exception {
        String uid = login();
        ComicDetailActivity detail = open();
        detail.findViewById(R.id.collect_layout).performClick();
        // Both sides are awaited together, because the request and the icon change finish
        // asynchronously: the backend must list the comic and the icon must come from its on
        // drawable.
        waitFor(() -> backend.favourites(uid).contains(COMIC) && collectIcon(detail) == R.drawable.ic_tab_coll_on);
        // lastPath keeps only calls under the prefix, so this checks that the newest collection
        // call was the add.
        assertEquals("/collection/add/", lastPath("/collection/"));

        // Un-favouriting asks first, then cancels on the stand-in.
        detail.findViewById(R.id.collect_layout).performClick();
        // Confirming the dialog is what sends the cancel. Without this click the backend keeps the
        // favourite and the wait below times out.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        waitFor(() -> !backend.favourites(uid).contains(COMIC) && collectIcon(detail) == R.drawable.mkz_svg_ic_tab_coll_off_black);
    }

    @Test
    public void favouritingInTheReaderChangesOnlyTheDetailOfThatComic() throws Exception {
        String uid = login();
        ComicDetailActivity detail = open();
        ComicDetailActivity other = open("10002");
        other.findViewById(R.id.read_layout).performClick();
        // The reader is started for a result, so its intent is popped from the for-result queue
        // and the activity is built by hand. Robolectric records the start but does not create the
        // activity.
        ReadActivity read = track(Robolectric.buildActivity(ReadActivity.class,
                Shadows.shadowOf(other).getNextStartedActivityForResult().intent)).setup().get();
        read.findViewById(R.id.collect).performClick();
        waitFor(() -> backend.favourites(uid).contains("10002") && collectIcon(other) == R.drawable.ic_tab_coll_on);
        // The first detail, opened for COMIC, keeps its off icon. A favourite set in the reader
        // reaches only the detail of the same comic id.
        assertEquals(R.drawable.mkz_svg_ic_tab_coll_off_black, collectIcon(detail));
    }

    @Test
    public void voteWithoutTicketsOffersBuyingThemAndGoesThroughOnceCredited() throws Exception {
        String uid = login();
        ComicDetailActivity detail = open();
        detail.findViewById(R.id.ticket_layout).performClick();
        // The dialog is looked up by its fragment tag. shownDialog returns only once the dialog is
        // showing and its view exists.
        View vote = shownDialog(detail, "vote");
        assertEquals("我的月票：0 张", text(vote, R.id.tv_month_ticket));
        // With zero tickets the vote button is not clickable, so only the charge path is open.
        assertFalse(vote.findViewById(R.id.btn_vote).isClickable());
        vote.findViewById(R.id.btn_charge).performClick();
        assertEquals(BuyTicketActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

        // The tickets are credited on the backend only. The app sees them after refreshFundInfo,
        // so the test waits for UserManager to report 2 before it reopens the dialog.
        backend.creditTickets(uid, 2);
        UserManager.getInstance().refreshFundInfo(app);
        waitFor(() -> UserManager.getInstance().getUserFundInfo().getTicket() == 2);
        detail.findViewById(R.id.ticket_layout).performClick();
        vote = shownDialog(detail, "vote");
        assertTrue(vote.findViewById(R.id.btn_vote).isClickable());
        vote.findViewById(R.id.btn_vote).performClick();
        // One vote takes the comic from 88 to 89 and the account from 2 tickets to 1.
        waitFor(() -> backend.votes(COMIC) == 89);
        assertEquals(1, backend.tickets(uid));
        waitFor(() -> "89".equals(text(detail, R.id.ticket_count)));
        // The vote finishes the day's vote task, though no task list was cached yet: its dialog says so.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("恭喜完成投月票任务!"));
    }

    @Test
    public void giftWithoutGoldOffersChargingAndGoesThroughOnceCredited() throws Exception {
        String uid = login();
        ComicDetailActivity detail = open();
        detail.findViewById(R.id.reward_layout).performClick();
        View gift = shownDialog(detail, "donate");
        // The gift list is awaited until it has an adapter before the balance line and the button
        // state are read.
        waitFor(() -> ((RecyclerView) gift.findViewById(R.id.vote_recycler)).getAdapter() != null);
        assertEquals("我的元宝：0", text(gift, R.id.tv_money));
        assertFalse(gift.findViewById(R.id.btn_donate).isClickable());
        gift.findViewById(R.id.btn_charge).performClick();
        assertEquals(ChargeMoneyActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

        // The stand-in's cheapest gift, selected first, costs 10 gold.
        backend.creditGold(uid, 10);
        UserManager.getInstance().refreshFundInfo(app);
        // As with tickets, the credited gold reaches the dialog only after the refreshed fund info
        // reports 10.
        waitFor(() -> UserManager.getInstance().getUserFundInfo().getGold() == 10);
        detail.findViewById(R.id.reward_layout).performClick();
        View again = shownDialog(detail, "donate");
        // The button is polled rather than asserted at once, because it becomes clickable only
        // after the gift list and the new balance are in place.
        waitFor(() -> again.findViewById(R.id.btn_donate).isClickable());
        again.findViewById(R.id.btn_donate).performClick();
        // Gold falls from 10 to 0, the whole price of the first gift.
        waitFor(() -> backend.gold(uid) == 0);
        assertEquals("/gift/play/add/", lastPath("/gift/"));
        // The reward count grows by the gold given.
        waitFor(() -> "50".equals(text(detail, R.id.reward_count)));
    }

    @Test
    public void ratingIsSentWithTheChosenScore() throws Exception {
        login();
        ComicDetailActivity detail = open();
        detail.findViewById(R.id.score_layout).performClick();
        View rating = shownDialog(detail, "score");
        // The user touches the right half of the third of the five stars.
        MkzRatingBar stars = rating.findViewById(R.id.rating);
        // The touch lands at 0.58 of the bar's width. With five equal stars each spans 0.2, so
        // 0.58 falls in the third star, between 0.4 and 0.6. The shown score is then 6.0, two
        // points per star.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stars.getWidth() * 0.58f, 1, 0));
        assertEquals("6.0", text(rating, R.id.score_tv));
        rating.findViewById(R.id.mark_score).performClick();
        waitFor(() -> "/score/add/".equals(lastPath("/score/")));
        // The request carries ten times the shown score: 6.0 is sent as 60.
        assertEquals("60", lastCall("/score/").params().get("value"));
        waitFor(() -> "感谢你的评分".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void fansRankOpensFromTheDetailWithTheComicsFans() throws Exception {
        ComicDetailActivity detail = open();
        detail.findViewById(R.id.fans_layout).performClick();
        Intent fans = nextStarted(detail);
        assertEquals(ComicFansListActivity.class.getName(), fans.getComponent().getClassName());
        // The fans screen is built by hand from the captured intent, since a started activity is
        // only recorded and never created.
        ComicFansListActivity rank = track(Robolectric.buildActivity(ComicFansListActivity.class, fans)).setup().get();
        // The first tab ranks by activity: tickets x 10 plus gold given (阿花: 5 tickets, 300 gold).
        waitFor(() -> texts(rank).contains("[阿花] [活跃值 350]"));
    }

    @Test
    public void sharingOffersThePlatformsSaysWhichClientIsMissingAndReportsADoneShare() throws Exception {
        String uid = login();
        ComicDetailActivity detail = open();
        detail.findViewById(R.id.share_layout).performClick();
        View sheet = shownDialog(detail, "share");
        // Three platforms and a cancel entry, in this order. Child 0 below is therefore the first
        // platform and child 1 the second.
        assertEquals(" [微信] [QQ] [微博] [取消]", texts(sheet));
        ((RecyclerView) sheet.findViewById(R.id.rv_share_platforms)).getChildAt(0).performClick();
        // Here the first platform's client is not installed, so the tap ends in a toast and
        // nothing is shared.
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // No share report is sent for a share that never took place.
        assertNull(lastCall("/share/add/"));

        // The test flag lets the second platform's share complete. The finally clears it even when
        // waitFor fails, so later tests start without it.
        ShareAction.setTestShared(true);
        try {
            detail.findViewById(R.id.share_layout).performClick();
            ((RecyclerView) shownDialog(detail, "share").findViewById(R.id.rv_share_platforms)).getChildAt(1).performClick();
            waitFor(() -> lastCall("/share/add/") != null);
        } finally {
            ShareAction.setTestShared(false);
        }
        // The report names the comic and the logged-in uid.
        assertEquals(COMIC, lastCall("/share/add/").params().get("comic_id"));
        assertEquals(uid, lastCall("/share/add/").params().get("uid"));
    }

    @Test
    public void loggedOutTheAccountActionsAskForLoginFirst() throws Exception {
        ComicDetailActivity detail = open();
        // The two arrays are parallel: each action's expected login request code sits at the same
        // index. The codes are compared as they stand.
        int[] actions = {R.id.collect_layout, R.id.ticket_layout, R.id.reward_layout, R.id.score_layout};
        int[] requests = {101, 1102, 1103, 1101};
        for (int i = 0; i < actions.length; i++) {
            detail.findViewById(actions[i]).performClick();
            // Reading the intent pops it, so each loop pass sees only the login request its own
            // click started.
            ShadowActivity.IntentForResult asked = Shadows.shadowOf(detail).getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
            assertEquals(requests[i], asked.requestCode);
        }
        // None of the logged-out clicks sent a favourite call.
        assertNull(lastPath("/collection/"));
    }

    // ---- helpers -------------------------------------------------------------------------------

    private ComicDetailActivity open() throws Exception {
        return open(COMIC);
    }

    private ComicDetailActivity open(String comicId) throws Exception {
        ComicDetailActivity detail = track(Robolectric.buildActivity(ComicDetailActivity.class,
                ComicDetailActivity.newIntent(comicId))).setup().get();
        // Returns only when the content view is visible and the author name is filled in, so
        // callers can read loaded values at once.
        waitFor(() -> detail.findViewById(R.id.content).getVisibility() == View.VISIBLE
                && !text(detail, R.id.author_name).isEmpty());
        return detail;
    }

    private static View shownDialog(ComicDetailActivity detail, String tag) throws Exception {
        waitFor(() -> {
            // A dialog fragment is added through a transaction that can still be pending.
            // Executing it first lets findFragmentByTag see the fragment.
            detail.getSupportFragmentManager().executePendingTransactions();
            DialogFragment f = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(tag);
            // All four must hold: the fragment exists, its view is inflated, and its dialog is
            // created and showing.
            return f != null && f.getView() != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        // The fragment is found again after the wait because the lambda cannot hand it out.
        return ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static Intent nextStarted(ComicDetailActivity detail) {
        // Each call pops the oldest started intent, and null means none is left. The assert turns
        // that null into a failure.
        Intent next = Shadows.shadowOf(detail).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private String lastPath(String prefix) {
        Backend.Seen seen = lastCall(prefix);
        // Returns null when no call under the prefix is recorded, which the logged-out test
        // asserts.
        return seen == null ? null : seen.path();
    }

    private static int collectIcon(ComicDetailActivity detail) {
        TextView collect = detail.findViewById(R.id.collect_text);
        // Index 0 of getCompoundDrawables is the left drawable. The shadow returns the resource id
        // it was created from, so icons are compared by id.
        return Shadows.shadowOf(collect.getCompoundDrawables()[0]).getCreatedFromResId();
    }
}
