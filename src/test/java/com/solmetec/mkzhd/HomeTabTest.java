/*
 * Drives MainActivity's home page under Robolectric and checks what its pages show from the
 * StandIn backend and where taps lead. Each test starts from the MainActivity built in startHome
 * and its MainPageFragment, and reaches the rank, feed and schedule pages by index through
 * getPageFragment. Lists are read only after waitFor sees their adapters set, and their contents
 * are compared as comic names through names(). To check a tap, the test first drains the intents
 * already started, then reads the next one from the activity's shadow. Requests are checked
 * through the backend's record of the paths and params it has seen.
 */
package com.solmetec.mkzhd;

import static com.solmetec.mkzhd.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.business.detail.comicdetail.ComicDetailBaseActivity;
import com.solmetec.mkzhd.business.main.rank.RankListFragment;
import com.solmetec.mkzhd.business.main.recommend.RecommendSystemActivity;
import com.solmetec.mkzhd.business.main.recommend.RecommendTabFragment;
import com.solmetec.mkzhd.business.main.search.SearchActivity;
import com.solmetec.mkzhd.business.main.vip.VipPrefectureActivity;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.standin.Backend;
import com.umeng.umzid.cache.BaseListFragment;
import com.umeng.umzid.cache.MainPageFragment;
import com.umeng.umzid.cache.Prefs;
import com.umeng.umzid.cache.TaggedFragmentPagerAdapter;
import com.umeng.umzid.cache.UpdateFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The home tab as MainActivity shows it: the recommend feed, the rank pages and the weekly update
 * schedule against the stand-in; then the rules they rest on (gender switch, the feed's rows); and
 * the VIP zone.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /** The stand-in's weekly schedule (data.json "weekly"), by Calendar.DAY_OF_WEEK. */
    private static final String[][] WEEKLY = {{}, {"樱花书简", "午夜档案"}, {"星海旅人"}, {"猫咖日常"}, {"龙脉秘录"},
            {"星海旅人", "猫咖日常"}, {"龙脉秘录"}, {"樱花书简", "猫咖日常"}};

    private MainActivity main;
    /**
     * Found among MainActivity's fragments in startHome; every test reaches page fragments by
     * index through it.
     */
    private MainPageFragment home;

    @Before
    public void startHome() {
        // Called only so StandIn.server() runs before MainActivity is built; its return value is
        // discarded.
        StandIn.server();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // If more than one MainPageFragment is attached, the last one found is kept; if none is,
        // assertNotNull fails the test during setup.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainPageFragment) {
                home = (MainPageFragment) f;
            }
        }
        assertNotNull(home);
    }

    @Test
    public void feedListsTheRecommendedComicsAndATapOpensTheDetail() {
        GridView picks = feedView().findViewById(R.id.fine_grid_layout);
        // Waits for an adapter because names() treats a null adapter as an empty list, so the
        // assertion would fail instead of waiting.
        waitFor(() -> picks.getAdapter() != null);
        // recom/fine/ for boys (the default gender): the stand-in's picks of gender 1.
        assertEquals(Arrays.asList("星海旅人", "龙脉秘录"), names(picks.getAdapter()));

        // Clears the intents MainActivity started during start-up, so the next one read is the one
        // this tap started.
        drainStarted();
        tapItem(picks, 1);
        Intent detail = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ComicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("10003", detail.getStringExtra(ComicDetailBaseActivity.EXTRA_COMIC_ID));
    }

    @Test
    public void moreOpensTheSectionList() {
        // The section header's more_title holds both the label and the click that opens the full
        // list.
        View picksHeader = feedView().findViewById(R.id.fine_layout);
        TextView more = picksHeader.findViewById(R.id.more_title);
        assertEquals("更多精品推荐", more.getText().toString());
        drainStarted();
        more.performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(RecommendSystemActivity.class.getName(), intent.getComponent().getClassName());

        // The started intent is replayed into a new RecommendSystemActivity, so the list is
        // checked with the same extras the tap sent.
        RecommendSystemActivity list = Robolectric.buildActivity(RecommendSystemActivity.class, intent).setup().get();
        assertEquals("精品推荐", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        // The list sits in a fragment placed in R.id.content; the cast to BaseListFragment gives
        // access to its adapter.
        BaseListFragment<?, ?, ?> fragment = (BaseListFragment<?, ?, ?>) list.getSupportFragmentManager().findFragmentById(R.id.content);
        // Requires a non-empty adapter as well as a set one, so the names are not read while the
        // adapter has no rows yet.
        waitFor(() -> fragment.getAdapter() != null && fragment.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("星海旅人", "龙脉秘录"), names(fragment.getAdapter()));
    }

    @Test
    public void aRankTabListsTheStandInRankInItsOrder() {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(0);
        // Runs pending main-looper tasks so the page change has taken effect before page 0's view
        // is read.
        ShadowLooper.idleMainLooper();
        View ranks = home.getPageFragment(0).getView();
        assertNotNull(find(ranks, "人气"));
        ((View) find(ranks, "月票").getParent()).performClick();
        ShadowLooper.idleMainLooper();

        ViewPager pager = ranks.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        // Fetches the fragment for index 1 from the pager's adapter, then waits on that fragment
        // until it has rows.
        RankListFragment tickets = (RankListFragment) ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(1);
        waitFor(() -> tickets.getAdapter() != null && tickets.getAdapter().getCount() > 0);
        // top/ticket/: every comic by its monthly tickets, most first.
        assertEquals(Arrays.asList("龙脉秘录", "星海旅人", "猫咖日常", "樱花书简", "午夜档案"), names(tickets.getAdapter()));
        // Builds row 0 with no view to reuse and the fragment's view as parent, then reads the
        // rank number and the count from inside layout1.
        View firstRow = tickets.getAdapter().getView(0, null, (ViewGroup) tickets.getView());
        assertEquals("1", ((TextView) firstRow.findViewById(R.id.layout1).findViewById(R.id.rank_text)).getText().toString());
        assertEquals("320张月票", ((TextView) firstRow.findViewById(R.id.layout1).findViewById(R.id.count)).getText().toString());
    }

    @Test
    public void theScheduleShowsTodaysComicsUnderTodayAndEachDayUnderItsName() {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        UpdateFragment schedule = (UpdateFragment) home.getPageFragment(2);
        SmartTabLayout tabs = schedule.getView().findViewById(R.id.smart_tab_layot);
        ViewPager days = schedule.getView().findViewById(R.id.pager);
        // Uses the device clock, so the expected list depends on the weekday of the run. WEEKLY is
        // indexed by DAY_OF_WEEK, where Sunday is 1 and Saturday is 7, and its index 0 is an
        // unused empty entry.
        Calendar today = Calendar.getInstance();

        assertEquals("今天", ((TextView) tabs.getTabAt(0).findViewById(R.id.tab_tv)).getText().toString());
        BaseListFragment<?, ?, ?> todayList = (BaseListFragment<?, ?, ?>) ((TaggedFragmentPagerAdapter) days.getAdapter()).getFragment(0);
        waitFor(() -> todayList.getAdapter() != null && todayList.getAdapter().getCount() > 0);
        // On a Tuesday DAY_OF_WEEK is 3, so the expected list is WEEKLY[3], which holds only 猫咖日常.
        assertEquals(Arrays.asList(WEEKLY[today.get(Calendar.DAY_OF_WEEK)]), names(todayList.getAdapter()));

        // Two days back: the tab bears that weekday's name and lists that weekday's comics.
        Calendar twoDaysAgo = Calendar.getInstance();
        // Subtracting through DAY_OF_YEAR rolls over week, month and year boundaries, so
        // DAY_OF_WEEK is always two weekdays back; on a Monday (2) it gives Saturday (7).
        twoDaysAgo.add(Calendar.DAY_OF_YEAR, -2);
        int weekday = twoDaysAgo.get(Calendar.DAY_OF_WEEK);
        TextView tab = tabs.getTabAt(2).findViewById(R.id.tab_tv);
        // The names array is zero-based while DAY_OF_WEEK starts at 1, hence weekday - 1; Saturday
        // (7) reads element 6.
        assertEquals(main.getResources().getStringArray(R.array.mkz_week_name)[weekday - 1], tab.getText().toString());
        // Selecting the tab moves the day pager to index 2; idling the looper lets that change
        // take effect before the page's fragment is fetched.
        tabs.getTabAt(2).performClick();
        ShadowLooper.idleMainLooper();
        BaseListFragment<?, ?, ?> dayList = (BaseListFragment<?, ?, ?>) ((TaggedFragmentPagerAdapter) days.getAdapter()).getFragment(2);
        waitFor(() -> dayList.getAdapter() != null && dayList.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList(WEEKLY[weekday]), names(dayList.getAdapter()));
    }

    @Test
    public void theGenderSwitchReloadsTheFeedForTheOtherGender() {
        GridView picks = feedView().findViewById(R.id.fine_grid_layout);
        waitFor(() -> picks.getAdapter() != null);
        Backend backend = StandIn.server().backend();
        View boys = home.getView().findViewById(R.id.white_boy_choiced);
        // A visible boy marker shows the default gender is in effect before the switch.
        assertEquals(View.VISIBLE, boys.getVisibility());
        GridView vipSmall = feedView().findViewById(R.id.vip_small_grid_layout);
        assertEquals(Arrays.asList("龙脉秘录"), names(vipSmall.getAdapter()));

        // Tapping the visible boy marker switches to the other gender; the wait ends only once the
        // picks grid holds the girls' list.
        boys.performClick();
        waitFor(() -> names(picks.getAdapter()).equals(Arrays.asList("樱花书简", "猫咖日常")));
        // No VIP works for girls: the whole VIP section, its small row too, is hidden.
        assertEquals(View.GONE, vipSmall.getVisibility());
        // lastParams reads the most recent request to each path, so these checks see the reload
        // after the switch, not the first load.
        assertEquals("2", lastParams(backend, "/recom/fine/").get("gender"));
        assertEquals("2", lastParams(backend, "/top/latest/").get("gender"));
        // The choice is stored under mkz_choice_sex. The default of 1 comes back if the key is
        // missing, so reading 2 shows the new choice was written.
        assertEquals(2, Prefs.getPreferences(main).getInt("mkz_choice_sex", 1));
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.white_girl_choiced).getVisibility());
        assertEquals(View.GONE, boys.getVisibility());
    }

    @Test
    public void eachFeedSectionSplitsIntoABigAndASmallRowAndAdvertsFollowTheirLink() {
        View feed = feedView();
        GridView latest = feed.findViewById(R.id.latest_grid_layout);
        GridView latestSmall = feed.findViewById(R.id.latest_small_grid_layout);
        GridView exclusiveSmall = feed.findViewById(R.id.exclusive_small_grid_layout);
        GridView adverts = feed.findViewById(R.id.samll_ad_layout);
        // Both grids must have adapters before any section is read.
        waitFor(() -> latest.getAdapter() != null && adverts.getAdapter() != null);

        // top/latest/ for boys gives three comics, newest first: two big, the rest small.
        assertEquals(Arrays.asList("星海旅人", "龙脉秘录"), names(latest.getAdapter()));
        assertEquals(Arrays.asList("午夜档案"), names(latestSmall.getAdapter()));
        assertEquals(View.VISIBLE, latestSmall.getVisibility());
        // Two exclusive comics for boys: the big row only, the small row hidden.
        assertEquals(Arrays.asList("星海旅人", "龙脉秘录"), names(((GridView) feed.findViewById(R.id.exclusive_grid_layout)).getAdapter()));
        assertEquals(View.GONE, exclusiveSmall.getVisibility());

        // The small advert opens what its link names: mkzhd://comic/detail?comic_id=10005.
        drainStarted();
        tapItem(adverts, 0);
        Intent detail = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ComicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("10005", detail.getStringExtra(ComicDetailBaseActivity.EXTRA_COMIC_ID));
    }

    @Test
    public void theSearchEntryOpensSearch() {
        drainStarted();
        home.getView().findViewById(R.id.white_tab_search).performClick();
        // The intents from start-up were drained just before the tap, so the next one is the
        // search screen's.
        Intent search = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
    }

    @Test
    public void theVipZoneListsTheVipComicsAndJoiningAsksAGuestToLogIn() {
        // Opened directly rather than from the home page; nothing in this class logs in, so the
        // join button is expected to lead to LoginActivity.
        VipPrefectureActivity vip = Robolectric.buildActivity(VipPrefectureActivity.class).setup().get();
        GridView popular = vip.findViewById(R.id.vip_popularity_grid_layout);
        waitFor(() -> popular.getAdapter() != null);
        assertEquals(Arrays.asList("龙脉秘录"), names(popular.getAdapter()));
        // vip_new shows a single comic's name rather than a grid.
        assertEquals("龙脉秘录", ((TextView) vip.findViewById(R.id.vip_new).findViewById(R.id.name)).getText().toString());

        TextView join = vip.findViewById(R.id.vip_business);
        assertEquals("开通VIP", join.getText().toString());
        join.performClick();
        Intent next = Shadows.shadowOf(vip).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Relies on the home page opening on tab 1, the recommend feed. The assertion fails the test
     * if it did not, rather than reading a feed that is not on screen.
     */
    private View feedView() {
        RecommendTabFragment feed = (RecommendTabFragment) home.getPageFragment(1);
        assertEquals(1, home.getCurrentTab());
        return feed.getView();
    }

    /**
     * The loop body is empty because getNextStartedActivity both returns and removes the oldest
     * recorded intent; the loop ends when none is left.
     */
    private void drainStarted() {
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) {
            // the start-up's own screens
        }
    }

    private static void tapItem(AdapterView<?> grid, int position) {
        // Builds the row view with getView and passes the position as both position and id, so the
        // grid's item-click listener runs without a layout pass or touch events.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /**
     * Keeps overwriting, so the result is the params of the last request to exactly this path. If
     * no request was seen, it fails with the path as the message.
     */
    private static java.util.Map<String, String> lastParams(Backend backend, String path) {
        java.util.Map<String, String> params = null;
        for (Backend.Seen seen : backend.requests()) {
            if (seen.path().equals(path)) {
                params = seen.params();
            }
        }
        assertNotNull(path, params);
        return params;
    }

    /** Comic names in list order, rows of two comics flattened. */
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        // A null adapter gives an empty list rather than an exception.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Adapters whose items are rows hold lists of comics, which are flattened in order.
            // Any other item is cast straight to ComicBean.
            if (item instanceof List) {
                for (Object comic : (List<?>) item) {
                    names.add(((ComicBean) comic).getComicName());
                }
            } else {
                names.add(((ComicBean) item).getComicName());
            }
        }
        return names;
    }

    /**
     * Depth-first search, in child order, for the first TextView whose text equals the given
     * string exactly; it returns null if nothing matches.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
