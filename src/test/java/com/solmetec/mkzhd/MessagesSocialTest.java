/*
 * Logs in through the real LoginActivity screen and opens MainActivity, the message, user home and
 * relation screens under Robolectric. They are checked against the StandIn backend: unread counts
 * come through ApiManager, and the following set is read straight from Backend. Every screen is
 * opened through open(), which sets it up fully and records it so closeScreens tears it down after
 * the test. Push handling is driven by sending the notification-opened broadcast to the app's own
 * package and then reading what the Application started. Where a screen needs a session, logIn
 * runs before that screen is opened.
 */
package com.solmetec.mkzhd;

import static com.solmetec.mkzhd.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetec.mkzhd.bean.MyPushMessage;
import com.solmetec.mkzhd.bean.UserFollower;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.business.detail.comicdetail.ComicDetailBaseActivity;
import com.solmetec.mkzhd.business.push.MyMessageActivity;
import com.solmetec.mkzhd.business.push.PushMessageFragment;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.business.user.home.UserHomeActivity;
import com.solmetec.mkzhd.business.user.social.FollowListFragment;
import com.solmetec.mkzhd.business.user.social.UserRelationActivity;
import com.solmetec.standin.Backend;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.CacheControlUtil;
import com.umeng.umzid.cache.UserCenterFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Messages and push, other users' home pages and following, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesSocialTest {
    /** 小明 (uid 100001) on the stand-in: two unread messages and one read; follows author 9001. */
    private static final String XIAOMING = "100001";
    /** 路人乙 (uid 100003), whom 小明 does not follow. */
    private static final String LUREN = "100003";

    private Backend backend;
    /** Every screen a test opens; closed after it, so none still follows the account's state. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void backend() {
        backend = StandIn.server().backend();
    }

    @After
    public void closeScreens() {
        // Screens are set up to the resumed state, so pause, stop and destroy each apply, in the
        // order a live activity is torn down.
        for (ActivityController<?> screen : opened) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void theMessageCentreListsTheMessagesAndMarkAllReadClearsTheUnreadOnes() {
        // Logs in as 小明 through the login screen first, so MainActivity starts with his session.
        logIn(open(Robolectric.buildActivity(LoginActivity.class)), "13800000001", "standin123");
        MainActivity main = open(Robolectric.buildActivity(MainActivity.class));
        UserCenterFragment mine = openMineTab(main);
        View badge = mine.getView().findViewById(R.id.message_badge);
        // Waits for the badge marking unread messages before the message list is opened.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);

        mine.getView().findViewById(R.id.message_layout).performClick();
        // Read as started-for-result because the result handed back to main later is what hides
        // the badge.
        ShadowActivity.IntentForResult opening = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MyMessageActivity.class.getName(), opening.intent.getComponent().getClassName());
        // On a device the title bar (and its "all read" action) is up before the list arrives.
        ActivityController<MyMessageActivity> screen = Robolectric.buildActivity(MyMessageActivity.class, opening.intent);
        opened.add(screen);
        // Only create and visible run at first, and the looper idles, so the title bar's menu is
        // built before start, postCreate and resume run.
        screen.create().visible();
        ShadowLooper.idleMainLooper();
        MyMessageActivity messages = screen.start().postCreate(null).resume().get();
        PushMessageFragment list = (PushMessageFragment) messages.getSupportFragmentManager().findFragmentByTag("message_list");
        // Waits for exactly three rows: 小明's two unread messages and his read one.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        List<String> types = new ArrayList<>();
        for (MyPushMessage m : list.getAdapter().getItems()) {
            types.add(m.getType());
        }
        // Types in list order; the third row, 301, is the follow message tapped below.
        assertEquals(List.of("109", "901", "301"), types);
        // Counted on the server through ApiManager with CacheControlUtil.noCache, so the number
        // comes from the backend, not from the screen.
        assertEquals(2, unreadOnStandIn());

        // Some are unread, so the "all read" action in the title bar is live.
        MenuItem status = Shadows.shadowOf(messages).getOptionsMenu().findItem(R.id.message_status);
        TextView statusText = status.getActionView().findViewById(R.id.tv_status);
        assertEquals("全部已读", statusText.getText().toString());
        // The action's listener is awaited before the click, and its removal afterwards is taken
        // as the sign that marking everything read has finished.
        waitFor(status.getActionView()::hasOnClickListeners);
        status.getActionView().performClick();
        waitFor(() -> !status.getActionView().hasOnClickListeners());
        assertEquals(0, unreadOnStandIn());

        // The follow message says so, and a tap on it opens the follower's home page.
        ListView rows = ReflectionHelpers.callInstanceMethod(list, "getListView");
        // Header views come first among the children, so data row 2 sits at child 2 plus the
        // header count; all three rows must be laid out as children.
        View follow = rows.getChildAt(2 + rows.getHeaderViewsCount());
        assertEquals("阿花", text(follow, R.id.tv_other_name));
        assertEquals("关注了你", text(follow, R.id.tv_focus_content));
        // Passes the same header-shifted position, with 0 as the id.
        rows.performItemClick(follow, 2 + rows.getHeaderViewsCount(), 0);
        Intent home = Shadows.shadowOf(messages).getNextStartedActivity();
        // The follower's page is opened by link, with uid 100002 in the query.
        assertEquals("xmtj://mkzhd/user/home?uid=100002", home.getDataString());
        UserHomeActivity follower = open(Robolectric.buildActivity(UserHomeActivity.class, home));
        waitFor(() -> texts(follower).contains("阿花"));

        messages.onBackPressed();
        // Robolectric does not deliver the result on its own, so the message screen's result is
        // fed back to main by hand; main then makes the badge invisible.
        Shadows.shadowOf(main).receiveResult(opening.intent, Activity.RESULT_OK, Shadows.shadowOf(messages).getResultIntent());
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void aNotificationOpenedWithAComicLinkOpensThatComicsDetail() {
        // The Application, not an activity, starts the detail screen, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for a start from a non-activity context.
        deliverNotificationOpened("{\"link\":\"mkzhd://comic/detail?comic_id=10003\"}");
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ComicDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("10003", started.getStringExtra(ComicDetailBaseActivity.EXTRA_COMIC_ID));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aNotificationWithoutALinkOpensNothing() {
        // The extra carries a message_type but no link, so the Application must record no started
        // activity.
        deliverNotificationOpened("{\"message_type\":\"811\"}");
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void followingAUserFromTheirHomePageShowsInTheFollowingListAndUnfollowingRemovesIt() {
        logIn(open(Robolectric.buildActivity(LoginActivity.class)), "13800000001", "standin123");
        // 小明 does not follow 路人乙 yet, so the button reads 关注 until the tap.
        UserHomeActivity other = openUserHome(LUREN);
        TextView followText = other.findViewById(R.id.tv_follow);
        waitFor(() -> "关注".equals(followText.getText().toString()));
        other.findViewById(R.id.btn_follow).performClick();
        waitFor(() -> "已关注".equals(followText.getText().toString()));
        // Checks the follow on the backend, not just the label.
        assertTrue(backend.following(XIAOMING).contains(LUREN));

        // My own home page: the following count opens my following list.
        UserHomeActivity own = openUserHome(XIAOMING);
        // Opening his own uid shows the count layout that leads to his following list.
        waitFor(() -> own.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        own.findViewById(R.id.focus_count_layout).performClick();
        Intent relation = Shadows.shadowOf(own).getNextStartedActivity();
        assertEquals(UserRelationActivity.class.getName(), relation.getComponent().getClassName());
        UserRelationActivity lists = open(Robolectric.buildActivity(UserRelationActivity.class, relation));
        // If several FollowListFragments are attached, the last one found is kept.
        FollowListFragment following = null;
        for (Fragment f : lists.getSupportFragmentManager().getFragments()) {
            if (f instanceof FollowListFragment) {
                following = (FollowListFragment) f;
            }
        }
        assertNotNull(following);
        // Copied into an effectively final local so the lambda can use it.
        FollowListFragment shown = following;
        waitFor(() -> followedNames(shown).contains("路人乙"));

        // Tapping again while already following brings up a dialog; its sure button carries out
        // the unfollow.
        other.findViewById(R.id.btn_follow).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        waitFor(() -> "关注".equals(followText.getText().toString()));
        assertFalse(backend.following(XIAOMING).contains(LUREN));
        // Idles once more so the still-open following list shows the change before it is read.
        ShadowLooper.idleMainLooper();
        assertFalse(followedNames(shown).contains("路人乙"));
    }

    @Test
    public void aLoggedOutVisitorIsSentToLogInInsteadOfFollowing() {
        UserHomeActivity other = openUserHome(LUREN);
        waitFor(() -> other.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        // No login happens in this test, so the follow tap must lead to LoginActivity and leave
        // the backend's following set unchanged.
        other.findViewById(R.id.btn_follow).performClick();
        Intent next = Shadows.shadowOf(other).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(backend.following(XIAOMING).contains(LUREN));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** A user's home page, opened as Android opens its link: the screen that declares it. */
    private UserHomeActivity openUserHome(String uid) {
        // Resolves the link through the package manager first, so the test fails if the manifest
        // does not map this URI to UserHomeActivity; the screen is then built with the same
        // intent.
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("xmtj://mkzhd/user/home?uid=" + uid))
                .setPackage(app.getPackageName());
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(UserHomeActivity.class.getName(), target.activityInfo.name);
        return open(Robolectric.buildActivity(UserHomeActivity.class, view));
    }

    /** The push service's "notification opened" broadcast with the given extra. */
    private static void deliverNotificationOpened(String extra) {
        // The broadcast is aimed at the app's own package, and idling the looper lets its receiver
        // run before the caller checks what was started.
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", extra));
        ShadowLooper.idleMainLooper();
    }

    private static List<String> followedNames(FollowListFragment list) {
        // Empty while the adapter or its items are unset, so waitFor can poll this without a
        // NullPointerException.
        List<String> names = new ArrayList<>();
        if (list.getAdapter() != null && list.getAdapter().getItems() != null) {
            for (UserFollower f : list.getAdapter().getItems()) {
                names.add(f.getUsername());
            }
        }
        return names;
    }

    private int unreadOnStandIn() {
        UserManager user = UserManager.getInstance();
        // toBlocking().first() waits for the call's first value, so the count is read
        // synchronously on the test thread.
        return ApiManager.getInstance(RuntimeEnvironment.getApplication())
                .getUnreadMessageCount(user.getUid(), user.getSign(), CacheControlUtil.noCache)
                .toBlocking().first().getCount();
    }

    private <T extends Activity> T open(ActivityController<T> screen) {
        // Recorded before setup, so closeScreens tears the screen down after the test; setup runs
        // create, start, postCreate, resume and visible.
        opened.add(screen);
        return screen.setup().get();
    }
}
