/*
 * Drives the category tab and the search screens through Robolectric against the backend that
 * StandIn.server() starts, and checks the lists and states they show. Robolectric only records the
 * activities a screen starts, so each test reads the recorded Intent from the shadow and builds
 * the next activity from it by hand. Lists fill from asynchronous responses, so the helpers poll
 * with waitFor until texts appear and read them by walking the view tree. keywordReported reads
 * the requests the backend recorded. The second test relies on the search word outliving its
 * SearchActivity, so its steps must run in the order shown.
 */
package com.solmetec.mkzhd;

import static com.solmetec.mkzhd.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.solmetec.mkzhd.bean.CategoryMenu;
import com.solmetec.mkzhd.business.category.CategoryFragment;
import com.solmetec.mkzhd.business.category.CategoryListActivity;
import com.solmetec.mkzhd.business.category.CategoryMenuFragment;
import com.solmetec.mkzhd.business.main.search.SearchActivity;
import com.solmetec.standin.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Browse by category and search, from the start against the stand-in; a tall screen shows whole lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CategorySearchTest {

    @Before
    public void backend() {
        // Runs before every test so the backend is up before any activity is built;
        // keywordReported calls StandIn.server() again to read recorded requests and relies on
        // getting this same running server.
        StandIn.server();
    }

    @Test
    public void themeFromCategoryTabListsItsComicsInTheTabsOrder() throws Exception {
        // setup() takes the activity through create, start and resume, so its tab views exist and
        // can be clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_category).performClick();
        // The tab click queues the fragment switch; idling the main looper runs it so shown() can
        // find the CategoryFragment afterwards.
        ShadowLooper.idleMainLooper();
        CategoryFragment category = (CategoryFragment) shown(main);
        // Takes the first child fragment as the menu fragment, so this depends on CategoryFragment
        // adding the menus before any other child.
        CategoryMenuFragment menus = (CategoryMenuFragment) category.getChildFragmentManager().getFragments().get(0);
        GridView themes = menus.getView().findViewById(R.id.grid_menu2);
        // The theme grid is filled from a response, so reading titles before its adapter has items
        // would give an empty list.
        waitFor(() -> themes.getAdapter().getCount() > 0);
        // The stand-in's theme labels, then the audience menus of the assets.
        assertEquals("[恋爱, 校园, 冒险, 搞笑, 生活, 热血, 玄幻, 悬疑, 恐怖, 科幻, 少年, 少女]", menuTitles(themes).toString());
        // The index is looked up by title rather than hard-coded. getChildAt(boys) equals adapter
        // position boys only because the tall screen set in @Config lays out every grid item, with
        // none scrolled off.
        int boys = menuTitles(themes).indexOf("少年");
        themes.performItemClick(themes.getChildAt(boys), boys, boys);
        // getNextStartedActivity hands back the intent the click recorded and removes it, so each
        // click's intent is read exactly once.
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryListActivity.class.getName(), open.getComponent().getClassName());

        // Building from the captured intent passes on whatever the grid put in it, which is how
        // the list knows to show the 少年 menu.
        CategoryListActivity list = Robolectric.buildActivity(CategoryListActivity.class, open).setup().get();
        assertEquals("少年", ((TextView) list.findViewById(R.id.title)).getText().toString());
        // Hot: most read first; then the new tab: latest update first.
        assertEquals("[龙脉秘录, 星海旅人, 午夜档案]", comicNames(list, 0).toString());
        ((SmartTabLayout) list.findViewById(R.id.smart_tab_layot)).getTabAt(1).performClick();
        // comicNames asks the pager adapter for page 1 directly, so this reads the page the tab
        // click selected.
        assertEquals("[星海旅人, 龙脉秘录, 午夜档案]", comicNames(list, 1).toString());
    }

    @Test
    public void searchFromCategoryTabListsMatchesAndKeepsTheWord() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_category).performClick();
        ShadowLooper.idleMainLooper();
        // The search box on the category fragment opens SearchActivity rather than searching in
        // place.
        shown(main).getView().findViewById(R.id.search_tv).performClick();
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());

        // The controller is kept so the activity can later be paused, stopped and destroyed, which
        // is what lets the word be saved.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, open).setup();
        SearchActivity search = controller.get();
        // Hot words: the stand-in's hot list.
        assertEquals("[龙脉秘录, 星海旅人, 樱花书简, 猫咖日常, 午夜档案]",
                shownTexts(search.findViewById(R.id.rv_hot), R.id.comic_name).toString());
        // One button does both jobs: it reads 取消 while the field is empty and 搜索 once it holds
        // text, as the next asserts check.
        TextView button = search.findViewById(R.id.cancel_sure);
        assertEquals("取消", button.getText().toString());
        ((EditText) search.findViewById(R.id.edit)).setText("星海");
        // The label changes straight after setText, while the suggestions come from a response
        // that shownTexts waits for.
        assertEquals("搜索", button.getText().toString());
        assertEquals("[星海旅人]", shownTexts(search.findViewById(R.id.suggest_result), R.id.comic_name).toString());
        // With text in the field the click runs the search instead of cancelling.
        button.performClick();

        View results = search.findViewById(R.id.result_content);
        assertEquals("[星海旅人]", shownTexts(results, R.id.comic_name).toString());
        List<String> all = new ArrayList<>();
        // Passing id 0 collects every visible non-empty text, so the no-match notice would be
        // caught anywhere under the results.
        collect(results, 0, all);
        assertFalse(all.contains("没有找到相关漫画，为你推荐"));
        // Leaving search keeps the word; the next search screen lists it in its history.
        controller.pause().stop().destroy();
        // Built without an intent; the history it shows can only come from what the destroyed
        // activity kept.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals("[星海]", shownTexts(again.findViewById(R.id.history_layout), R.id.title).toString());
        // Status "1" goes with a search that found a match; the no-match test expects "0" for its
        // word.
        waitFor(() -> keywordReported("星海", "1"));
    }

    @Test
    public void emptyFieldOrNoMatchShowsTheCodesOwnEmptyState() throws Exception {
        // No intent is needed; the screen starts with an empty field and no history.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText edit = search.findViewById(R.id.edit);
        // Two spaces count as an empty word: the click raises the empty-key toast, leaves the
        // results hidden and keeps the empty-history note.
        edit.setText("  ");
        search.findViewById(R.id.cancel_sure).performClick();
        assertEquals(search.getString(R.string.mkz_search_key_empty_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.result_content).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.history_empty).getVisibility());

        edit.setText("没有这部");
        // A word that matches nothing still runs the search and falls back to the popular list
        // below.
        search.findViewById(R.id.cancel_sure).performClick();
        // No match: the code's notice over the popular list, most read first.
        View results = search.findViewById(R.id.result_content);
        assertEquals("[龙脉秘录, 星海旅人, 樱花书简, 猫咖日常, 午夜档案]", shownTexts(results, R.id.comic_name).toString());
        List<String> all = new ArrayList<>();
        collect(results, 0, all);
        assertTrue(all.contains("没有找到相关漫画，为你推荐"));
        // collect walks the tree depth-first, so a lower index means the notice sits above the
        // first comic in the layout.
        assertTrue(all.indexOf("没有找到相关漫画，为你推荐") < all.indexOf("龙脉秘录"));
        waitFor(() -> keywordReported("没有这部", "0"));
        // Cleared, the field shows the history with that first word in place of the empty note.
        edit.setText("");
        // The word searched above is now in the history, so clearing the field hides the empty
        // note instead of showing it.
        assertEquals(View.GONE, search.findViewById(R.id.history_empty).getVisibility());
        assertEquals("[没有这部]", shownTexts(search.findViewById(R.id.history_layout), R.id.title).toString());
    }

    /**
     * Scans every recorded request for one ending in search/keyword/add/ with both params equal.
     * It returns false while none has arrived, so waitFor keeps polling until the report is sent.
     */
    private static boolean keywordReported(String keyword, String status) {
        for (Backend.Seen seen : StandIn.server().backend().requests()) {
            if (seen.path().endsWith("search/keyword/add/") && keyword.equals(seen.params().get("keyword"))
                    && status.equals(seen.params().get("status"))) {
                return true;
            }
        }
        return false;
    }

    private static List<String> menuTitles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Reads titles from the adapter's CategoryMenu items rather than from views, so items
            // that are not laid out still count.
            titles.add(((CategoryMenu) grid.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** The comic names the page of the given tab shows, row by row. */
    private static List<String> comicNames(CategoryListActivity activity, int tab) throws Exception {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Uses the view of the fragment the pager adapter returns for that position, so the page
        // must already have a view; shownTexts then waits for its R.id.name rows to fill.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
        return shownTexts(page, R.id.name);
    }

    /** The texts the views with the given id show under root, once there are any. */
    private static List<String> shownTexts(View root, int id) throws Exception {
        List<String> texts = new ArrayList<>();
        // The list is cleared on every poll so a retry does not add the same texts twice. The list
        // returned holds the first pass that found any text.
        waitFor(() -> {
            texts.clear();
            collect(root, id, texts);
            return !texts.isEmpty();
        });
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        // Returning here skips the whole subtree, so nothing under a hidden or gone container is
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // id 0 matches any view; TextViews with empty text are skipped, so blank labels never
        // appear in the lists.
        if ((id == 0 || view.getId() == id) && view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    private static Fragment shown(MainActivity main) {
        // Flushing pending transactions first makes a tab switch that was just committed visible
        // to the loop below.
        main.getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only a visible fragment in the R.id.content container counts. With none, null comes
            // back and the caller's cast or getView() fails there.
            if (f.getId() == R.id.content && f.isVisible()) {
                return f;
            }
        }
        return null;
    }
}
