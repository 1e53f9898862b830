/*
 * Static helpers shared by the tests, all run on Robolectric's main looper against the single
 * backend from StandIn. Asynchronous results are awaited with waitFor, which both advances the
 * looper clock and waits real time between checks. Screens are read through their view trees with
 * texts and text. Accounts are made either through the real registration form (register) or
 * through the API client directly (login). Both leave UserManager holding a session that later
 * screens and requests use.
 */
package com.solmetec.mkzhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solmetec.mkzhd.bean.auth.AccountInfo;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.standin.Backend;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.UserCenterFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** What the tests do on the app's screens against the stand-in: wait, read, type, open, log in. */
public final class Screens {
    private Screens() {
    }

    /** Runs the main looper (and its clock) until the condition holds, for the stand-in's answers that arrive later. */
    public static void waitFor(Callable<Boolean> done) {
        try {
            // Up to 200 rounds of 50 ms looper time plus a 50 ms sleep gives about 10 seconds of
            // looper clock, and as much wall time, before it fails with timed out.
            for (int i = 0; i < 200; i++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                if (done.call()) {
                    return;
                }
                Thread.sleep(50);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }

    /** The last request the stand-in served under this path prefix, or null. */
    public static Backend.Seen lastCall(String prefix) {
        // Keeps overwriting, so the result is the last match in the order requests() lists them.
        Backend.Seen last = null;
        for (Backend.Seen seen : StandIn.server().backend().requests()) {
            if (seen.path().startsWith(prefix)) {
                last = seen;
            }
        }
        return last;
    }

    /** The visible texts of a screen, in order, each in brackets. */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static String texts(View view) {
        // An invisible view hides its whole subtree, and empty TextViews add nothing; a layout
        // holding labels A and B gives " [A] [B]".
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The text of the view with this id, or "" when there is none. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // A missing id gives "", so asserts compare strings instead of failing on null.
        return view == null ? "" : view.getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The activity the host started next, checked to be of this class and set up. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Activity host, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call sees
        // the start after it.
        Intent next = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return (T) Robolectric.buildActivity(type, next).setup().get();
    }

    public static UserCenterFragment openMineTab(MainActivity main) {
        main.findViewById(R.id.tab_mine).performClick();
        ShadowLooper.idleMainLooper();
        // The tab click commits the fragment change asynchronously; executing pending transactions
        // lets isVisible reflect the new tab.
        main.getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserCenterFragment && f.isVisible()) {
                return (UserCenterFragment) f;
            }
        }
        throw new AssertionError("the mine tab is not shown");
    }

    /** A new account on the stand-in, registered through its own SMS code; the app is then logged in to it. Returns its uid. */
    public static String register() {
        // Registers with the password secret1 and maps the returned phone to its uid on the
        // backend.
        return StandIn.server().backend().uidOf(register("secret1"));
    }

    /** A new account with this password, registered on a login screen of its own; returns its phone. */
    public static String register(String password) {
        return register(Robolectric.buildActivity(LoginActivity.class).setup().get(), password);
    }

    /** Registers a new phone on this login screen with the stand-in's SMS code; returns the phone. */
    public static String register(LoginActivity screen, String password) {
        Backend backend = StandIn.server().backend();
        // 139 plus a random number zero-padded to 8 digits gives an 11-digit phone; for example,
        // 42 becomes 13900000042.
        String phone = "139" + String.format("%08d", new Random().nextInt(100_000_000));
        screen.findViewById(R.id.tv_to_register).performClick();
        type(screen, R.id.register_phone, phone);
        screen.findViewById(R.id.register_get_num).performClick();
        // The backend records the SMS code for each phone; this waits for the request sent by
        // register_get_num.
        waitFor(() -> backend.smsCode(phone) != null);
        type(screen, R.id.register_num, backend.smsCode(phone));
        type(screen, R.id.register_password, password);
        ((CheckBox) screen.findViewById(R.id.agree_chechbox_regist)).setChecked(true);
        screen.findViewById(R.id.tv_register).performClick();
        // The screen finishes on success; the asserts then check both the app's session and the
        // backend's account.
        waitFor(screen::isFinishing);
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertNotNull(backend.uidOf(phone));
        return phone;
    }

    /** Logs in with the login screen's form and waits for the screen to close. */
    public static void logIn(LoginActivity screen, String phone, String password) {
        type(screen, R.id.login_phone, phone);
        type(screen, R.id.login_password, password);
        ((CheckBox) screen.findViewById(R.id.agree_chechbox)).setChecked(true);
        screen.findViewById(R.id.tv_login).performClick();
        waitFor(screen::isFinishing);
    }

    /** Logs in the way the login screen does, as the stand-in's user 13800000003 (no favourites, gold or tickets); returns its uid. */
    public static String login() {
        Application app = RuntimeEnvironment.getApplication();
        // Skips the form: it calls the login API, stores the account and refreshes as the screen
        // does, and the wait ends when the user info carries a username.
        AccountInfo account = ApiManager.getInstance(app).loginWithAccount("13800000003", "standin789")
                .toBlocking().first();
        UserManager.getInstance().saveAccount(app, account);
        UserManager.getInstance().refreshAll(app);
        waitFor(() -> UserManager.getInstance().getUserInfo().getUsername() != null);
        return account.getUid();
    }
}
