/*
 * Exercises book lists and young mode end to end through the real activities. Each test builds
 * screens with open, which records every controller in the fixture's opened list and idles the
 * main looper. Taps are followed by reading started intents from the activity's or the
 * application's shadow. Results between screens are handed back by hand with receiveResult,
 * because Robolectric does not deliver them between activities built separately. Checks cover both
 * what the screens show and what the backend holds or received.
 */
package com.solmetec.mkzhd;

import static com.solmetec.mkzhd.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midafen.xmtj.book.bean.BookBean;
import com.midafen.xmtj.book.bean.BookComicBean;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.views.NestedListView;
import com.solmetec.mkzhd.booklist.AddBookComicFromSearchActivity;
import com.solmetec.mkzhd.booklist.BookListActivity;
import com.solmetec.mkzhd.booklist.CreatBookListActivity;
import com.solmetec.mkzhd.booklist.CreateBookListFragment;
import com.solmetec.mkzhd.booklist.MkzBookDetailActivity;
import com.solmetec.mkzhd.booklist.MyBookListActivity;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.pro.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Book lists (browse one, create one from the "my lists" screen) and young mode (guardian password,
 * then its home list), each through the app's own screens against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BookListYoungTest extends FreshStandInFixture {
    @Test
    public void aBookListOpensWithTheStandInsComics() {
        // A null intent makes open use Robolectric's default intent for the activity.
        BookListActivity lists = open(BookListActivity.class, null);
        // The list's row data arrives asynchronously, so its title must be shown before layout1 is
        // tapped.
        waitFor(() -> findText(lists, "宅家必看") != null);
        lists.findViewById(R.id.layout1).performClick();

        MkzBookDetailActivity detail = open(MkzBookDetailActivity.class, next(lists));
        // The list is looked up under the content view, so a list with the same id elsewhere in
        // the window is not picked.
        NestedListView comics = detail.findViewById(R.id.content).findViewById(R.id.listview);
        // The test waits for exactly two items. The titles are then checked in adapter order:
        // index 0 first, index 1 second.
        waitFor(() -> comics.getAdapter() != null && comics.getAdapter().getCount() == 2);
        assertEquals("猫咖日常", ((BookComicBean) comics.getAdapter().getItem(0)).title);
        assertEquals("樱花书简", ((BookComicBean) comics.getAdapter().getItem(1)).title);
        View content = detail.findViewById(R.id.content);
        // The header title fills in separately from the list, so it gets its own wait before the
        // count label is read.
        waitFor(() -> "宅家必看".equals(text(content, R.id.book_title)));
        assertEquals("全部漫画（2）", text(content, R.id.book_count));
    }

    @Test
    public void aListMadeWithANameAndTwoComicsShowsUnderMyListsAndOnTheStandIn() throws Exception {
        // An account is needed both for creating a list and for the user-scoped queries at the end
        // of the test.
        register(open(LoginActivity.class, null), "secret1");
        MyBookListActivity mine = open(MyBookListActivity.class, null);
        mine.findViewById(R.id.book_mine_add).performClick();
        // The create screen is started for a result. Its intent is kept so RESULT_OK can be handed
        // back to the "my lists" screen at the end.
        ShadowActivity.IntentForResult toCreate = Shadows.shadowOf(mine).getNextStartedActivityForResult();
        CreatBookListActivity create = open(CreatBookListActivity.class, toCreate.intent);
        type(create, R.id.name_et, "周末追更");
        type(create, R.id.summary_et, "两部冒险漫画");
        pickCover(create);

        // The comics: "add comics", then search, pick both hits and finish.
        create.findViewById(R.id.add_comic_ll).performClick();
        // The add button opens a list dialog. Its entry at position 2 starts the search screen,
        // which the next lines read as a for-result start.
        chooseInListDialog(2);
        ShadowActivity.IntentForResult toSearch = Shadows.shadowOf(create).getNextStartedActivityForResult();
        AddBookComicFromSearchActivity search = open(AddBookComicFromSearchActivity.class, toSearch.intent);
        type(search, R.id.edit, "青木");
        ListView hits = findList(search.findViewById(R.id.content));
        // The list fills in as results arrive, so the test waits for at least two hits and a
        // specific title before tapping.
        waitFor(() -> hits.getAdapter() != null && hits.getAdapter().getCount() >= 2 && findText(search, "龙脉秘录") != null);
        // With a null view, performItemClick still reaches the item listener with the position.
        // Positions 0 and 1 are picked in that order, matching the order the final assertion
        // expects.
        hits.performItemClick(null, 0, 0);
        hits.performItemClick(null, 1, 0);
        search.findViewById(R.id.finish_tv).performClick();
        assertTrue(search.isFinishing());
        // The search screen's result is carried back by hand, using the code and intent it set
        // when finishing.
        Shadows.shadowOf(create).receiveResult(toSearch.intent, Shadows.shadowOf(search).getResultCode(),
                Shadows.shadowOf(search).getResultIntent());
        // The create screen's count label shows 2 once it has taken in both picked comics.
        waitFor(() -> "全部漫画（2）".equals(text(create, R.id.comic_count_tv)));

        publish(create);
        // Publishing ends in a share dialog. Tapping its tv_book_private choice is what finishes
        // the create screen.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_book_private).performClick();
        assertTrue(create.isFinishing());
        // The result goes back with no data, so the list screen's handling must not depend on
        // extras.
        Shadows.shadowOf(mine).receiveResult(toCreate.intent, Activity.RESULT_OK, null);

        ((ViewPager) mine.findViewById(R.id.view_pager)).setCurrentItem(1);
        waitFor(() -> findText(mine, "周末追更") != null);

        UserManager user = UserManager.getInstance();
        BookBean made = null;
        // The backend is queried directly. toBlocking().first() waits on this thread for the
        // observable's first value, and page 1 with up to 10 entries covers a single new list.
        for (BookBean book : ApiManager.getInstance(app).getUserCreatedBooks(user.getUid(), user.getSign(), 1, 10)
                .toBlocking().first().getDataList(1)) {
            // Matched by title. If several match, the last one wins; if none match, made stays
            // null and assertNotNull fails.
            if ("周末追更".equals(book.getTitle())) {
                made = book;
            }
        }
        assertNotNull(made);
        List<String> inIt = new ArrayList<>();
        for (BookComicBean comic : ApiManager.getInstance(app)
                .getUserComicList(made.getBook_id(), 1, 10, user.getUid(), user.getSign()).toBlocking().first().getDataList(1)) {
            inIt.add(comic.title);
        }
        // An equals check on a List, so the list must hold exactly the two picked comics in the
        // order they were picked.
        assertEquals(List.of("星海旅人", "龙脉秘录"), inIt);
    }

    @Test
    public void aListWithoutANameIsRefusedBeforeAnyCall() {
        register(open(LoginActivity.class, null), "secret1");
        CreatBookListActivity create = open(CreatBookListActivity.class,
                CreatBookListActivity.newIntent(app));
        type(create, R.id.summary_et, "两部冒险漫画");
        // The request count is taken after typing and before publishing. An unchanged count
        // afterwards shows the name check stopped the publish before any network call.
        int before = backend.requests().size();
        publish(create);
        assertEquals(create.getString(R.string.mkz_please_input_book_list_name), ShadowToast.getTextOfLatestToast());
        assertEquals(before, backend.requests().size());
        // A refused publish keeps the form open.
        assertFalse(create.isFinishing());
    }

    @Test
    public void settingAndConfirmingTheGuardianPasswordOpensTheYoungHomeListWhereATapReadsThatComic() {
        register(open(LoginActivity.class, null), "secret1");
        StartYountActivity start = open(StartYountActivity.class, null);
        start.findViewById(R.id.tv_enter).performClick();

        // The password screens are opened as links through the application context, so their
        // intents come from the app's shadow, not the activity's.
        YoungModePasswordActivity set = open(YoungModePasswordActivity.class, nextFromApp());
        assertEquals("设置密码", text(set, R.id.tv_title));
        typePassword(set, "1234");
        set.findViewById(R.id.btn_next).performClick();
        // The set step finishes itself once four digits are entered, and the confirm step then
        // opens as a new screen.
        assertTrue(set.isFinishing());

        YoungModePasswordActivity confirm = open(YoungModePasswordActivity.class, nextFromApp());
        assertEquals("确认密码", text(confirm, R.id.tv_title));
        typePassword(confirm, "1234");
        confirm.findViewById(R.id.btn_next).performClick();
        // Confirming waits on a backend call, so the test polls for finishing instead of checking
        // immediately.
        waitFor(confirm::isFinishing);
        assertTrue(UserManager.getInstance().isYoungModeOpen());

        // The young home screen is started by the confirm screen, so its intent comes from that
        // screen's shadow.
        YountHomeActivity home = open(YountHomeActivity.class, next(confirm));
        RecyclerView list = home.findViewById(R.id.rv_comic);
        waitFor(() -> findText(home, "星海旅人") != null);
        // The item count is one header plus five comics.
        assertEquals(1 + 5, list.getAdapter().getItemCount());
        // The first comic, under the header, opens in the reader.
        View first = list.findViewHolderForAdapterPosition(1).itemView;
        first.performClick();
        waitFor(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        // The started intent carries the tapped comic as the serialized extra_comic, and its name
        // must match the row's tv_name.
        assertEquals(text(first, R.id.tv_name), ((ComicBean) next(home).getSerializableExtra("extra_comic")).getComicName());
        UserManager user = UserManager.getInstance();
        // Checking the password on the backend shows the set step really sent 1234.
        assertTrue(ApiManager.getInstance(app).verifyYoungPassword(user.getUid(), user.getSign(), "1234")
                .toBlocking().first().isSuccess());
    }

    @Test
    public void aConfirmationThatDiffersShowsTheErrorAndSetsNothing() {
        register(open(LoginActivity.class, null), "secret1");
        // The confirm step is opened directly through a link whose query gives pwd_type=1 and the
        // earlier password 1234, so no set step is needed.
        Intent confirmStep = new Intent(Intent.ACTION_VIEW, Uri.parse("xmtj://mkzhd/young/pwd?pwd_type=1&before_pwd=1234"),
                app, YoungModePasswordActivity.class);
        YoungModePasswordActivity confirm = open(YoungModePasswordActivity.class, confirmStep);
        int before = backend.requests().size();
        typePassword(confirm, "4321");
        confirm.findViewById(R.id.btn_next).performClick();
        // One idle pass is enough, since the mismatch must be decided without a request, which the
        // count check confirms.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.tv_error).getVisibility());
        assertEquals(before, backend.requests().size());
        assertFalse(confirm.isFinishing());
        assertFalse(UserManager.getInstance().isYoungModeOpen());
    }

    // ---- acting on the screens --------------------------------------------------------------------

    /** The cover: "pick from the album", a picture chosen there, then the system crop writes it. */
    private void pickCover(CreatBookListActivity create) throws Exception {
        create.findViewById(R.id.cover_iv).performClick();
        chooseInListDialog(0);
        ShadowActivity.IntentForResult gallery = Shadows.shadowOf(create).getNextStartedActivityForResult();
        // The album entry starts ACTION_PICK, which is answered with a content URI as a gallery
        // app would.
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Shadows.shadowOf(create).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = Shadows.shadowOf(create).getNextStartedActivityForResult();
        // Receiving the picked image makes the screen start the crop, recognised here by its
        // action string.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        CreateBookListFragment form = (CreateBookListFragment) create.getSupportFragmentManager()
                .findFragmentByTag("creat_booklist");
        // The test writes a 30 by 20 JPEG into the form's temp file itself, standing in for what
        // the crop would write, before reporting success.
        File cover = form.getCoverTempFile();
        cover.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", cover);
        // Robolectric's MimeTypeMap starts without mappings, so jpg is mapped to image/jpeg for
        // any lookup of the cover's extension.
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        // The crop result carries no data; the cover is already in the temp file.
        Shadows.shadowOf(create).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    /** Taps the "publish" button the create screen puts in its title bar. */
    private static void publish(CreatBookListActivity create) {
        // Idling first lets the title bar be filled in. The text check confirms tv_status is the
        // publish control before the click goes to its parent view.
        ShadowLooper.idleMainLooper();
        TextView status = create.findViewById(R.id.tv_status);
        assertEquals(create.getString(R.string.mkz_publish), status.getText().toString());
        ((View) status.getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void chooseInListDialog(int position) {
        // Taps a row in the most recently shown dialog, passing the position as the id too. Idling
        // afterwards lets the choice's effects run.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = dialog.findViewById(R.id.list);
        items.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each box is focused before its digit is set, as real typing would. digits must have at least
     * four characters, or substring throws.
     */
    private static void typePassword(YoungModePasswordActivity screen, String digits) {
        int[] boxes = {R.id.digitBox1, R.id.digitBox2, R.id.digitBox3, R.id.digitBox4};
        for (int i = 0; i < boxes.length; i++) {
            EditText box = screen.findViewById(boxes[i]);
            box.requestFocus();
            box.setText(digits.substring(i, i + 1));
        }
    }

    /**
     * Every controller is added to the fixture's opened list before setup. The idle afterwards
     * runs anything the activity posted while starting.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
                : Robolectric.buildActivity(type, intent);
        opened.add(controller);
        T activity = controller.setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Consumes the next started intent and fails the test if none was started.
     */
    private static Intent next(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** The next screen a link opened (links are opened with the application). */
    private Intent nextFromApp() {
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static View findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search for a shown TextView with exactly this text. ListView rows are inflated
     * fresh from the adapter, because only on-screen rows exist as child views.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && view.isShown()) {
            return view;
        }
        if (view instanceof ListView) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, (ViewGroup) view);
                // A freshly inflated row is never attached, so the list's own isShown stands in
                // for the row's, and the text is matched with findTextIn.
                if (row != null && view.isShown() && findTextIn(row, text)) {
                    return row;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Works like findText but without the shown check, for rows that are not attached to the
     * window.
     */
    private static boolean findTextIn(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findTextIn(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first ListView in depth-first order, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
