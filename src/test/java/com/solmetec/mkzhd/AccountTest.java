/*
 * Drives the app's account screens end to end under Robolectric, against a backend object that
 * records every request and can issue SMS codes, publish a release and reset itself. Each test
 * builds real activities and taps views. Where the app answers asynchronously, it polls with
 * waitFor before checking views, toasts, dialogs and the recorded requests. Navigation and input
 * helpers come from the static Screens import, and freshClients and openLogin are local. Tests
 * that change global state, such as the channel or a published release, undo it in a finally block
 * so later tests start from the usual setup.
 */
package com.solmetec.mkzhd;

import static com.solmetec.mkzhd.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetec.mkzhd.bean.UserInfo;
import com.solmetec.mkzhd.business.AboutUsActivity;
import com.solmetec.mkzhd.business.dev.DevModeActivity;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.SettingActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.business.user.center.ModifyUsernameActivity;
import com.solmetec.mkzhd.business.user.center.UserSettingActivity;
import com.solmetec.standin.Backend;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.FeedbackDialog;
import com.umeng.umzid.cache.HttpClientProvider;
import com.umeng.umzid.cache.Prefs;
import com.umeng.umzid.cache.UpdateDialog;
import com.umeng.umzid.cache.UserCenterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.Call;
import okhttp3.Request;

/** The account jobs from the mine tab: register, log in, the profile, settings, the dev host and feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Fetched again before each test from StandIn.server(). Its recorded requests are what the
     * path, host and count assertions read.
     */
    private Backend backend;

    @Before
    public void backend() {
        backend = StandIn.server().backend();
    }

    @Test
    public void registerWithTheSentCodeThenLogInAndTheMineTabShowsTheName() {
        // setup() takes the activity through create, start and resume, so the mine tab can be
        // opened right away.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserCenterFragment mine = openMineTab(main);
        TextView name = mine.getView().findViewById(R.id.tv_name);
        assertEquals(main.getString(R.string.mkz_click_to_login), name.getText().toString());

        String phone = register(openLogin(main, name), "secret1");
        assertNotNull(backend.uidOf(phone));
        // The shown name is the 用户 prefix plus the phone number from index 7, which for an
        // 11-digit number is its last four digits.
        assertEquals("用户" + phone.substring(7), name.getText().toString());

        mine.getView().findViewById(R.id.setting_layout).performClick();
        SettingActivity settings = start(main, SettingActivity.class);
        settings.findViewById(R.id.tv_logout).performClick();
        // Logging out asks for confirmation. The latest dialog's sure button confirms it, and
        // idling the main looper runs the work the logout posted before the checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals(main.getString(R.string.mkz_click_to_login), name.getText().toString());

        // Logging in again with the same password shows that the account still exists on the
        // backend after logout.
        logIn(openLogin(main, name), phone, "secret1");
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("用户" + phone.substring(7), name.getText().toString());
        assertEquals(main.getString(R.string.mkz_login_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStaysLoggedOut() {
        String phone = register("secret1");
        // clearSession leaves the account registered but logged out. Resetting the toasts makes
        // the waitFor below wait for the login's own toast, not one left over from registering.
        UserManager.getInstance().clearSession(RuntimeEnvironment.getApplication());
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, "wrong-password");
        ((CheckBox) login.findViewById(R.id.agree_chechbox)).setChecked(true);
        login.findViewById(R.id.tv_login).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.mkz_login_invalid_pass), ShadowToast.getTextOfLatestToast());
        // The last recorded request shows that the login call did reach the backend and was
        // refused there.
        assertEquals("/login/account/", backend.lastRequest().path());
        assertFalse(UserManager.getInstance().isLoggedIn());
        // Not finishing means the login screen stays open for another try.
        assertFalse(login.isFinishing());
    }

    @Test
    public void anEmptyAccountIsRefusedBeforeAnyCall() {
        // The request count is read first, so an equal count at the end shows that the empty form
        // sent nothing.
        int before = backend.requests().size();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.agree_chechbox)).setChecked(true);
        login.findViewById(R.id.tv_login).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(login.getString(R.string.mkz_account_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(before, backend.requests().size());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void aPasswordResetWithTheSentCodeLetsTheNewPasswordLogIn() {
        String phone = register("secret1");
        UserManager.getInstance().clearSession(RuntimeEnvironment.getApplication());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches the login screen to its reset form within the same activity.
        login.findViewById(R.id.tv_to_forget_password).performClick();
        type(login, R.id.reset_phone, phone);
        login.findViewById(R.id.reset_get_num).performClick();
        TextView timer = login.findViewById(R.id.reset_timer);
        // Waiting for the countdown lets the code request finish before smsCode reads the code the
        // backend issued for this phone.
        waitFor(() -> timer.getVisibility() == View.VISIBLE);
        type(login, R.id.reset_num, backend.smsCode(phone));
        type(login, R.id.reset_password, "secret2");
        login.findViewById(R.id.tv_reset).performClick();
        // The login form showing again marks the reset as done, and logIn then works on the same
        // activity.
        waitFor(() -> login.findViewById(R.id.login).getVisibility() == View.VISIBLE);

        logIn(login, phone, "secret2");
        assertTrue(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void aNewNicknameReachesTheBackendAndShows() {
        String phone = register("secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMineTab(main).getView().findViewById(R.id.tv_login_hint).performClick();
        UserSettingActivity profile = start(main, UserSettingActivity.class);
        profile.findViewById(R.id.nickname_layout).performClick();
        Intent edit = Shadows.shadowOf(profile).getNextStartedActivity();
        // The edit screen is built from the intent the profile started, so it receives the same
        // extras.
        ModifyUsernameActivity modify = Robolectric.buildActivity(ModifyUsernameActivity.class, edit).setup().get();
        type(modify, R.id.edit, "夜读人");
        modify.findViewById(R.id.done).performClick();
        // Robolectric does not pass results between activities on its own, so the edit screen's
        // result intent is handed to the profile as an OK result for that intent.
        Shadows.shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, Shadows.shadowOf(modify).getResultIntent());
        TextView shown = profile.findViewById(R.id.nickname_layout).findViewById(R.id.value);
        waitFor(() -> "夜读人".equals(shown.getText().toString()));
        UserManager user = UserManager.getInstance();
        // Reads the user info with the stored uid and sign, so the check covers the server and not
        // only the screen. toBlocking().first() waits for the first item.
        UserInfo onServer = ApiManager.getInstance(profile).getUserInfo(user.getUid(), user.getSign()).toBlocking().first();
        assertEquals("夜读人", onServer.getNickname());
        assertEquals(phone, onServer.getMobile());
    }

    @Test
    public void feedbackSentLoggedOutGoesToTheGuestPath() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Done while logged out, because nothing in this test logs in.
        openMineTab(main).getView().findViewById(R.id.feedback_layout).performClick();
        ShadowLooper.idleMainLooper();
        FeedbackDialog dialog = null;
        // The dialog is searched for only among the child fragments of each top-level fragment, so
        // it is found only when shown through a fragment's child manager.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof FeedbackDialog) {
                    dialog = (FeedbackDialog) child;
                }
            }
        }
        assertNotNull(dialog);
        // Copied into an effectively final variable, because dialog is reassigned in the loop and
        // a lambda can only capture effectively final locals.
        FeedbackDialog shownDialog = dialog;
        View form = dialog.getView();
        ((EditText) form.findViewById(R.id.feed_back_edittext)).setText("阅读页翻页卡顿");
        form.findViewById(R.id.submit_feedback).performClick();
        waitFor(() -> backend.lastFeedback() != null && "阅读页翻页卡顿".equals(backend.lastFeedback().get("content")));
        assertEquals("/feedback/guest_add/", backend.lastRequest().path());
        // Ends by waiting for the dialog to be removed after the feedback was sent.
        waitFor(() -> !shownDialog.isAdded());
    }

    @Test
    public void theDevHostSetInTheDevScreenIsTheHostTheNextCallGoesTo() throws Exception {
        // A build of the "dev" channel (the manifest names the channel), started afresh: ApiManager
        // and its HTTP client are made on first use, with the dev-host interceptor of that channel.
        String channel = AppInitializer.channel;
        AppInitializer.channel = "dev";
        // Calling freshClients after changing the channel forces ApiManager and the client to be
        // built again under dev.
        freshClients();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            openMineTab(main).getView().findViewById(R.id.setting_layout).performClick();
            SettingActivity settings = start(main, SettingActivity.class);
            settings.findViewById(R.id.about_layout).performClick();
            AboutUsActivity about = start(settings, AboutUsActivity.class);
            // The test expects five taps on the logo to start DevModeActivity.
            for (int i = 0; i < 5; i++) {
                about.findViewById(R.id.logo).performClick();
            }
            DevModeActivity dev = start(about, DevModeActivity.class);
            dev.findViewById(R.id.host_btn).performClick();
            ListView hosts = ShadowDialog.getLatestDialog().findViewById(R.id.list);
            hosts.performItemClick(null, 0, 0);
            dev.onBackPressed();
            // Idling after going back runs any work posted on leaving the screen before the
            // request is made.
            ShadowLooper.idleMainLooper();

            // No ApiManager call is on the api host the interceptor rewrites, so the call is made
            // on that host through the client ApiManager's hosts share.
            Call.Factory client = HttpClientProvider.getClient(main);
            // close() releases the response. Only the recorded request matters here.
            client.newCall(new Request.Builder().url("https://api.comicapp.example/app/start/").build()).execute().close();
            // The backend saw the mirror host with the path unchanged, so only the host was
            // rewritten.
            assertEquals("api.mirror-host.example", backend.lastRequest().host());
            assertEquals("/app/start/", backend.lastRequest().path());
        } finally {
            // Restored in finally, with the clients dropped again, so other tests build them for
            // the normal channel even when an assertion failed.
            AppInitializer.channel = channel;
            freshClients();
        }
    }

    @Test
    public void aNewerReleaseIsOfferedAtTheStartAndWithoutOneTheSettingsSayUpToDate() {
        // A later start: on an earlier run the user agreed to the privacy terms and turned down the location.
        Prefs.putBoolean("mkz_have_show_privacy_dialog", true);
        Prefs.putBoolean("permission_request_location", false);
        // The backend now offers release 1.2.0 while the app runs as 1.0.0, which is what the
        // checks below compare.
        backend.releaseVersion("1.2.0", "修复翻页卡顿");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // The version check runs at startup and its dialog arrives asynchronously, so the test
            // polls for it.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
            Dialog update = ShadowDialog.getLatestDialog();
            assertTrue(((TextView) update.findViewById(R.id.tv_new_version)).getText().toString().contains("1.2.0"));
            assertTrue(((TextView) update.findViewById(R.id.tv_current_version)).getText().toString().contains("1.0.0"));
            // Confirms the check went to /version/info/v1/ with the running version sent as
            // app_version.
            assertTrue(backend.requests().stream().anyMatch(seen -> seen.path().equals("/version/info/v1/")
                    && "1.0.0".equals(seen.params().get("app_version"))));

            // Started again, the app marks the same release but does not offer it a second time.
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> again.findViewById(R.id.badge_mine).getVisibility() == View.VISIBLE);
            ShadowLooper.idleMainLooper();
            // assertSame shows the latest dialog is still the first one, so the second start
            // showed no new update dialog.
            assertSame(update, ShadowDialog.getLatestDialog());
        } finally {
            // reset runs even on failure, so the release is withdrawn before the settings part
            // below and before other tests.
            backend.reset();
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMineTab(main).getView().findViewById(R.id.setting_layout).performClick();
        SettingActivity settings = start(main, SettingActivity.class);
        // With the release withdrawn, settings shows 1.0.0 as the current version, and a manual
        // check answers with the up-to-date toast.
        assertEquals(settings.getString(R.string.mkz_current_version, "1.0.0"),
                ((TextView) settings.findViewById(R.id.tv_current_version)).getText().toString());
        settings.findViewById(R.id.update_layout).performClick();
        waitFor(() -> settings.getString(R.string.mkz_is_latest_version).equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Drops ApiManager and its HTTP client, so the next call makes them as a fresh start does. */
    private static void freshClients() {
        // The fields are set by name, so renaming them in ApiManager or HttpClientProvider breaks
        // this at runtime rather than at compile time.
        ReflectionHelpers.setStaticField(ApiManager.class, "instance", null);
        ReflectionHelpers.setStaticField(HttpClientProvider.class, "client", null);
    }

    /** Taps the view that opens the login screen and starts the activity it asked for. */
    private static LoginActivity openLogin(Activity host, TextView opener) {
        // Tapping the opener must start LoginActivity from host. The returned activity is the one
        // start builds.
        opener.performClick();
        return start(host, LoginActivity.class);
    }
}
