/*
 * Exercises the comment screens reached from the comic detail and from a discover web article,
 * checking both the views and what the fixture's backend records. openList walks from the detail
 * to CommentListActivity, openReplies goes one level further, and panel, releaseButton and row
 * find the input bar, the pen button and a list row. Taps go through tap(), which sends touch
 * events that disabled views ignore, then idles the main looper. Requests and rebinding finish
 * later, so assertions poll with waitFor. Started activities are popped from the shadow and built
 * by hand.
 */
package com.solmetec.mkzhd;

import static com.solmetec.mkzhd.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetec.mkzhd.addpic.ViewPicActivity;
import com.solmetec.mkzhd.bean.find.FindCommentBean;
import com.solmetec.mkzhd.business.WebViewActivity;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.business.detail.comment.CommentListActivity;
import com.solmetec.mkzhd.business.detail.comment.CommentReplyListActivity;
import com.solmetec.mkzhd.business.main.find.FindWebViewActivity;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.home.UserHomeActivity;
import com.umeng.umzid.cache.ApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Comments on a comic as the detail opens them (the list from the stand-in, posting with emoji,
 * faces or a picture, likes, replies) and a discover article's comments and like bar.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends FreshStandInFixture {
    private static final String COMIC = "10001";
    /**
     * The article the discover tests open. Its numeric id, 501, is the key that the like and
     * comment lookups below use.
     */
    private static final String ARTICLE = "https://article.comicapp.example/article/501.html";

    @Test
    public void theDetailOpensTheComicsCommentsFromTheStandIn() throws Exception {
        CommentListActivity list = openList();
        String texts = texts(list);
        // The whole screen text is the failure message, so a failed check shows what was rendered.
        assertTrue(texts, texts.contains("[评论]"));
        // The pinned comment with its reply count, then the other one.
        assertTrue(texts, texts.contains("[阿花] [12] [1条回复] [飞船的设定太棒了！]"));
        assertTrue(texts, texts.contains("[路人乙] [3] [画风很舒服"));
        // A tap on 阿花's avatar opens her home page through the app's link.
        tap(row(list, "飞船的设定太棒了！").findViewById(R.id.user_avatar));
        Intent home = Shadows.shadowOf(list).getNextStartedActivity();
        // The avatar starts a deep link rather than a named component. Resolving it through the
        // package manager checks that it lands on UserHomeActivity.
        assertEquals("xmtj://mkzhd/user/home?uid=100002", home.getDataString());
        assertEquals(UserHomeActivity.class.getName(), app.getPackageManager().resolveActivity(home, 0).activityInfo.name);
    }

    @Test
    public void postingACommentAddsItToTheStandInAndTopOfTheList() throws Exception {
        login();
        CommentListActivity list = openList();
        // When logged in, the pen opens the input panel. Logged out, it starts login instead, as a
        // later test shows.
        tap(releaseButton(list));
        EditText input = panel(list).findViewById(R.id.edit);
        input.setText("第4话的结尾太意外了");
        tap(panel(list).findViewById(R.id.send));
        waitFor(() -> backend.comments(COMIC).contains("第4话的结尾太意外了"));
        waitFor(() -> texts(list).contains("[第4话的结尾太意外了]"));
        // The new comment's text comes before the pinned comment's text, which puts it at the top
        // of the list.
        assertTrue(texts(list).indexOf("第4话的结尾太意外了") < texts(list).indexOf("飞船的设定太棒了！"));
        // The input is emptied once the send goes through.
        assertEquals("", input.getText().toString());
        // The older comments still open their replies, the last one too.
        CommentReplyListActivity replies = openReplies(list, "画风很舒服\uFFFC");
        waitFor(() -> texts(replies).contains("[路人乙]"));
    }

    @Test
    public void anEmptyCommentCannotBeSent() throws Exception {
        login();
        CommentListActivity list = openList();
        tap(releaseButton(list));
        View send = panel(list).findViewById(R.id.send);
        // Send starts disabled on an empty input and follows each text change.
        assertFalse(send.isEnabled());
        EditText input = panel(list).findViewById(R.id.edit);
        input.setText("好看");
        assertTrue(send.isEnabled());
        input.setText("");
        assertFalse(send.isEnabled());
        // tap sends touch events, which a disabled view ignores. So, unlike performClick, this
        // cannot force a send.
        tap(send);
        assertEquals(null, lastCall("/comment/add/"));
        // The backend still holds only the two comments the list first showed.
        assertEquals(2, backend.comments(COMIC).size());
    }

    @Test
    public void aLikeTogglesOnTheStandIn() throws Exception {
        String uid = login();
        CommentListActivity list = openList();
        View row = row(list, "飞船的设定太棒了！");
        TextView like = row.findViewById(R.id.like_count);
        assertEquals("12", like.getText().toString());
        tap(like);
        // cm101 is the backend's id for the pinned comment.
        waitFor(() -> backend.liked(uid, "cm101"));
        waitFor(() -> "13".equals(like.getText().toString()));
        tap(like);
        waitFor(() -> !backend.liked(uid, "cm101"));
        // The count goes 12 to 13 on the first tap and back to 12 on the second. Each time the
        // backend change and the view text are awaited separately.
        waitFor(() -> "12".equals(like.getText().toString()));
    }

    @Test
    public void loggedOutWritingOrLikingAsksForLoginFirst() throws Exception {
        CommentListActivity list = openList();
        tap(releaseButton(list));
        // Popping this intent also clears it, so the next read sees the like's own login request.
        // The codes are compared as they stand.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(list).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(1304, asked.requestCode);
        tap(row(list, "飞船的设定太棒了！").findViewById(R.id.like_count));
        asked = Shadows.shadowOf(list).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(1302, asked.requestCode);
        assertEquals(null, lastCall("/comment/like/add/"));
    }

    @Test
    public void aReplyShowsUnderItsComment() throws Exception {
        login();
        CommentListActivity list = openList();
        CommentReplyListActivity replies = openReplies(list, "飞船的设定太棒了！");
        waitFor(() -> texts(replies).contains("[同感，期待下一话]"));
        String texts = texts(replies);
        // The parent comment is shown above its replies.
        assertTrue(texts, texts.indexOf("飞船的设定太棒了！") < texts.indexOf("同感，期待下一话"));

        EditText input = panel(replies).findViewById(R.id.edit);
        input.setText("我也这么觉得");
        tap(panel(replies).findViewById(R.id.send));
        waitFor(() -> backend.replies("cm101").contains("我也这么觉得"));
        waitFor(() -> texts(replies).contains("[我也这么觉得]"));
    }

    @Test
    public void anEmojiChosenInThePanelLandsInTheComment() throws Exception {
        login();
        CommentListActivity list = openList();
        tap(releaseButton(list));
        View panel = panel(list);
        tap(panel.findViewById(R.id.emotion_button_left));
        // The grid is read only after the emotion layout has turned visible.
        waitFor(() -> panel.findViewById(R.id.ll_emotion_layout).getVisibility() == View.VISIBLE);
        // Takes the first GridView that already has children, which is the first filled emoji
        // page.
        GridView grid = firstGrid(panel.findViewById(R.id.vp_emotionview_layout));
        EditText input = panel.findViewById(R.id.edit);
        input.setText("好耶");
        // With the cursor after both characters, the emoji is inserted at the end, giving the text
        // plus the emoji.
        input.setSelection(2);
        // The first system emoji of assets/emoji.json goes in as the character itself.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("好耶😀", input.getText().toString());
        tap(panel.findViewById(R.id.send));
        waitFor(() -> backend.comments(COMIC).contains("好耶😀"));
    }

    @Test
    public void aPictureIsUploadedToTheStandInAndSentWithTheComment() throws Exception {
        login();
        CommentListActivity list = openList();
        tap(releaseButton(list));
        tap(panel(list).findViewById(R.id.emotion_button_addpic));
        // The picker asks camera or gallery; the gallery hands back a picture on this device.
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Item 1 is the gallery choice. It starts an ACTION_PICK for a result, which is read next.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        Intent pick = Shadows.shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File shot = new File(app.getCacheDir(), "shot.png");
        // Writes a small file into the app cache to hand back as the picked picture.
        Files.write(shot.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        // Robolectric's MimeTypeMap knows no extensions by default. This mapping lets the app find
        // the file's type from its name.
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        // Delivers the pick result as the gallery would, carrying the file's uri.
        Shadows.shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));

        ((EditText) panel(list).findViewById(R.id.edit)).setText("看我截的图");
        tap(panel(list).findViewById(R.id.send));
        waitFor(() -> lastCall("/comment/add/") != null);
        // The picture is uploaded before the comment. The comment add then carries the returned
        // url as its image parameter.
        assertEquals("/comment/image/upload/", lastCall("/comment/image/").path());
        String image = lastCall("/comment/add/").params().get("image");
        assertTrue(image, image.startsWith("https://static.comicapp.example/img/upload-"));

        // The comment shows its picture; tapping it opens the picture viewer on its url.
        waitFor(() -> texts(list).contains("[看我截的图]"));
        View picture = row(list, "看我截的图").findViewById(R.id.comment_image);
        // isShown also requires every ancestor to be visible, so the row really displays the
        // picture.
        assertTrue(picture.isShown());
        tap(picture);
        Intent viewer = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(ViewPicActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the same url the comment was sent with.
        assertEquals(image, viewer.getStringExtra("url"));
    }

    @Test
    public void aFaceShowsAsItsPictureAndGoesInAsItsTag() throws Exception {
        login();
        CommentListActivity list = openList();
        // 路人乙's comment carries the tag [#2] of a face in assets/face1.json.
        TextView tagged = (TextView) find(list.findViewById(R.id.pull_to_refresh), v -> v instanceof TextView
                && ((TextView) v).getText().toString().startsWith("画风很舒服"));
        // The face tag does not show as text. It becomes one object replacement character carrying
        // an ImageSpan, and exactly one span means exactly one face was drawn.
        assertEquals("画风很舒服\uFFFC", tagged.getText().toString());
        assertEquals(1, ((Spanned) tagged.getText()).getSpans(0, tagged.length(), ImageSpan.class).length);

        CommentReplyListActivity replies = openReplies(list, "飞船的设定太棒了！");
        waitFor(() -> texts(replies).contains("[同感，期待下一话]"));
        View panel = panel(replies);
        tap(panel.findViewById(R.id.emotion_button_left));
        waitFor(() -> panel.findViewById(R.id.ll_emotion_layout).getVisibility() == View.VISIBLE);
        // Tab 2 is the face group of assets/face1.json, as the stand-in's config/face/ also has it.
        RecyclerView tabs = panel.findViewById(R.id.recyclerview_horizontal);
        // Two tabs: the first group at position 0 and the face group at 1.
        assertEquals(2, tabs.getAdapter().getItemCount());
        tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
        ViewPager pages = panel.findViewById(R.id.vp_emotionview_layout);
        // Waits until the pager is on page 1 and that page's grid has filled.
        waitFor(() -> pages.getCurrentItem() == 1 && firstGrid(pages.getChildAt(1)) != null);
        GridView faces = firstGrid(pages.getChildAt(1));
        faces.performItemClick(faces.getChildAt(0), 0, 0);
        // A chosen face goes into the input as its tag text, not as a picture.
        assertEquals("[#1]", ((EditText) panel.findViewById(R.id.edit)).getText().toString());

        tap(panel.findViewById(R.id.send));
        waitFor(() -> backend.replies("cm101").contains("[#1]"));
    }

    @Test
    public void aWebPageGetsTheLoginCookieOnlyOnTheAppsOwnHosts() throws Exception {
        login();
        String page = "https://news.example/today.html";
        track(Robolectric.buildActivity(WebViewActivity.class, WebViewActivity.buildIntent(page, "新闻"))).setup();
        track(Robolectric.buildActivity(FindWebViewActivity.class, FindWebViewActivity.newIntent(page, "发现", "0"))).setup();
        // Neither web screen gave the outside page a cookie.
        assertNull(CookieManager.getInstance().getCookie(page));
        track(Robolectric.buildActivity(FindWebViewActivity.class,
                FindWebViewActivity.newIntent(ARTICLE, "发现", "0"))).setup();
        // Only the app's own article host receives the login cookie.
        assertTrue(CookieManager.getInstance().getCookie(ARTICLE).contains("LOGINSIGN="));
    }

    @Test
    public void aDiscoverArticleShowsItsCommentsAndTakesALikeAndAComment() throws Exception {
        String uid = login();
        // The discover feed opens an article with its link, titled 发现.
        FindWebViewActivity article = track(Robolectric.buildActivity(FindWebViewActivity.class,
                FindWebViewActivity.newIntent(ARTICLE, "发现", "0"))).setup().get();
        WebView page = article.findViewById(R.id.webview);
        // startsWith rather than equals, so any suffix the screen adds to the url still passes.
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().startsWith(ARTICLE));
        // Full progress is reported to the screen's chrome client by hand, since the shadow
        // WebView loads nothing. The comments are awaited only after this call.
        Shadows.shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        waitFor(() -> texts(article).contains("[评论(1)]") && texts(article).contains("[这篇推荐很用心]"));
        TextView like = article.findViewById(R.id.iv_collect);
        waitFor(() -> "15".equals(like.getText().toString()));

        tap(like);
        // The article's like is stored under its id 501.
        waitFor(() -> backend.liked(uid, "501"));
        // Its comments take likes as well.
        TextView commentLike = (TextView) find(article.findViewById(R.id.rv_comment), v -> v.getId() == R.id.find_comment_like);
        // The first like view found belongs to the article's only comment, cm107.
        assertEquals("4", commentLike.getText().toString());
        tap(commentLike);
        waitFor(() -> backend.liked(uid, "cm107"));
        // The like view is searched for again rather than reused, so the check reads whatever row
        // is attached now.
        waitFor(() -> "5".equals(((TextView) find(article.findViewById(R.id.rv_comment),
                v -> v.getId() == R.id.find_comment_like)).getText().toString()));

        EditText input = article.findViewById(R.id.edit);
        input.setText("写得很好，收藏了");
        tap(article.findViewById(R.id.send));
        // The header count goes from 1 to 2 once the new comment is listed.
        waitFor(() -> texts(article).contains("[评论(2)]"));
        assertTrue(texts(article).contains("[写得很好，收藏了]"));
        // Reads the count straight from the backend through the app's api client, blocking on the
        // first emission. The arguments are passed as they stand.
        FindCommentBean onStandIn = ApiManager.getInstance(app).getFindComments("501", "1", "50", "201")
                .toBlocking().first();
        assertEquals("2", onStandIn.getCount());
    }

    @Test
    public void anArticleCommentShorterThanFourCharactersIsRefused() throws Exception {
        login();
        FindWebViewActivity article = track(Robolectric.buildActivity(FindWebViewActivity.class,
                FindWebViewActivity.newIntent(ARTICLE, "发现", "0"))).setup().get();
        ((EditText) article.findViewById(R.id.edit)).setText("好文");
        tap(article.findViewById(R.id.send));
        // Two characters is below the four-character minimum. The screen answers with a toast and
        // sends no comment.
        assertEquals("评论内容必须在4-200个字符之间", ShadowToast.getTextOfLatestToast());
        assertEquals(null, lastCall("/comment/add/"));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Opens the comic's detail, taps its comment button and opens the list it starts. */
    private CommentListActivity openList() throws Exception {
        ComicDetailActivity detail = track(Robolectric.buildActivity(ComicDetailActivity.class,
                ComicDetailActivity.newIntent(COMIC))).setup().get();
        // The comment button is clicked only once the detail's content is visible.
        waitFor(() -> detail.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.comment_layout).performClick();
        Intent next = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), next.getComponent().getClassName());
        CommentListActivity list = track(Robolectric.buildActivity(CommentListActivity.class, next)).setup().get();
        // The list counts as ready once the second comment's text appears.
        waitFor(() -> texts(list).contains("画风很舒服"));
        return list;
    }

    /** Taps the comment's row and opens the reply screen it starts. */
    private CommentReplyListActivity openReplies(CommentListActivity list, String comment) {
        View row = row(list, comment);
        // row() returns a direct ListView child, so its parent is the list. performItemClick then
        // fires the item click with the row's real position.
        ListView rows = (ListView) row.getParent();
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        Intent next = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(CommentReplyListActivity.class.getName(), next.getComponent().getClassName());
        return track(Robolectric.buildActivity(CommentReplyListActivity.class, next)).setup().get();
    }

    /** The emoji panel with its input bar, under the list. */
    private static View panel(Activity activity) {
        return ((ViewGroup) activity.findViewById(R.id.fl_emotionview_main)).getChildAt(0);
    }

    /** The floating pen that opens the comment editor. */
    private static View releaseButton(Activity activity) {
        // The pen is found by the drawable resource its image came from, searching the whole
        // window.
        View found = find(activity.getWindow().getDecorView(), v -> v instanceof ImageView
                && createdFrom(((ImageView) v).getDrawable()) == R.drawable.mkz_ic_comment_release);
        assertNotNull(found);
        return found;
    }

    /** The list row that shows this text. */
    private static View row(Activity activity, String text) {
        // Only direct children of a ListView match, and only when the text fills a whole TextView,
        // because texts() brackets each view's full content.
        return find(activity.findViewById(R.id.pull_to_refresh), v -> v.getParent() instanceof ListView
                && texts(v).contains("[" + text + "]"));
    }

    private static GridView firstGrid(View root) {
        // Requiring children skips pages that are not filled yet. Returns null when no grid
        // qualifies.
        return (GridView) find(root, v -> v instanceof GridView && ((GridView) v).getChildCount() > 0);
    }

    private static int createdFrom(Drawable drawable) {
        // Returns 0 when there is no drawable. Android never assigns 0 as a resource id.
        return drawable == null ? 0 : Shadows.shadowOf(drawable).getCreatedFromResId();
    }

    private interface Match {
        boolean test(View view);
    }

    /**
     * Searches depth-first: the view itself is tested before its children, and the first match in
     * child order wins. Returns null when nothing matches.
     */
    private static View find(View view, Match match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger's tap: nothing happens on a disabled view. */
    private static void tap(View view) {
        // Both events share the same down time, and the up comes 50 ms later, short enough to
        // count as a tap rather than a long press. Point 1,1 is inside any laid-out view.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // The click a view fires on touch-up is posted, so idling the main looper runs it before
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }
}
