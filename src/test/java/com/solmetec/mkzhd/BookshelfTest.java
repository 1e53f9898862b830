/*
 * Checks the four pages of the bookshelf tab against the backend: reading history, favourites,
 * offline cache and bought comics. Helpers open the comic detail or the shelf, track each
 * controller in the fixture, and wait for the views to fill in. A shelf page is reached through
 * MainActivity's fragment manager and then the shelf's child fragment manager. Pending
 * transactions are run first, so pages just added are found. State is made through the screens or
 * by direct ApiManager and backend calls, then checked in both the UI texts and the backend's
 * records.
 */
package com.solmetec.mkzhd;

import static com.solmetec.mkzhd.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.business.read.ReadActivity;
import com.solmetec.mkzhd.business.read.ReadPrefs;
import com.solmetec.mkzhd.business.user.UserManager;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.BookshelfFragment;
import com.umeng.umzid.cache.FavoriteFragment;
import com.umeng.umzid.cache.BuyComicFragment;
import com.umeng.umzid.cache.CacheListFragment;
import org.robolectric.shadows.ShadowDialog;
import com.umeng.umzid.cache.HistoryFragment;
import com.umeng.umzid.cache.SafeDiskCache;
import com.umeng.umzid.cache.PageImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.solmetec.mkzhd.business.cache.CacheService;
import com.solmetec.mkzhd.business.cache.StartCacheActivity;
import com.solmetec.mkzhd.business.cache.data.CacheManager;
import com.solmetec.mkzhd.business.cache.data.ChapterCachePage;
import org.robolectric.android.controller.ServiceController;
import android.widget.GridView;
import android.widget.ListView;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import com.solmetec.mkzhd.business.cache.CacheDetailActivity;
import com.solmetec.mkzhd.business.cache.data.ChapterCacheInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import com.umeng.umzid.cache.StorageUtils;

import java.util.List;

/**
 * The bookshelf tab as MainActivity shows it: the reading history, the favourites, the offline
 * cache and the bought comics.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfTest extends FreshStandInFixture {
    /**
     * The comic every test works on. Chapter ids such as 20012 and 20014 used below belong to it.
     */
    private static final String COMIC = "10001";

    @Test
    @SuppressWarnings("unchecked")
    public void aReadChapterIsListedInTheHistoryContinueOpensItThereAndDeleteRemovesIt() throws Exception {
        // The shelf is open behind the detail; the detail opens the reader with the comic and its
        // chapters, and the reader, leaving a page of the second chapter, records it as
        // ReadActivity.updateLastPageId does. Back on the main screen the history page reloads.
        login();
        // The main screen is kept as a controller so it can be paused and stopped while the detail
        // is in front, then started and resumed to reload the history.
        ActivityController<MainActivity> shelfScreen = track(Robolectric.buildActivity(MainActivity.class)).setup();
        MainActivity main = openBookshelf(shelfScreen);
        // The history fragment is fetched before pausing, and the same instance is checked after
        // the return.
        HistoryFragment history = page(main, HistoryFragment.class);
        shelfScreen.pause().stop();
        ComicDetailActivity detail = openDetail();
        detail.findViewById(R.id.read_layout).performClick();
        Intent read = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        ComicBean comic = (ComicBean) read.getSerializableExtra("extra_comic");
        List<ChapterInfo> chapters = (List<ChapterInfo>) read.getSerializableExtra("extra_chapters");
        // Records a read of the second chapter at page 2, with the last chapter's title. 20012,
        // asserted below, is that chapter's id.
        ReadPrefs.addReadRecord(detail, comic, chapters.get(1), "2", chapters.get(chapters.size() - 1).getTitle());
        // Called before resuming, so the returning shelf picks up the new record.
        BookshelfFragment.requestHistoryRefresh();
        shelfScreen.start().resume();

        RecyclerView list = history.getView().findViewById(R.id.lv_history);
        waitFor(() -> texts(list).contains("星海旅人"));
        // The read_layout of row 0 continues the comic at the recorded chapter.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.read_layout).performClick();
        Intent resume = started(main, ReadActivity.class);
        assertEquals(ReadActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals("20012", resume.getStringExtra("extra_chapter_id"));

        // In edit mode the comic is picked and deleted; the page leaves edit mode without it.
        shelf(main).getView().findViewById(R.id.tv_manage).performClick();
        waitFor(() -> list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.select_layout).getVisibility() == View.VISIBLE);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.select_layout).performClick();
        history.getView().findViewById(R.id.btn_delete).performClick();
        // Both conditions are needed: the delete request reaching the backend and the row leaving
        // the list.
        waitFor(() -> lastCall("/history/delete/") != null && !texts(history.getView()).contains("星海旅人"));
    }

    @Test
    public void aFavouriteFromTheDetailIsOnTheShelfAndBatchUnfavouriteRemovesIt() throws Exception {
        String uid = login();
        ComicDetailActivity detail = openDetail();
        detail.findViewById(R.id.collect_layout).performClick();
        // The favourite is written asynchronously, so the backend's set is polled until it holds
        // the comic.
        waitFor(() -> backend.favourites(uid).contains(COMIC));
        // The account's history on the stand-in holds the second chapter: the favourite's row reads so.
        ApiManager.getInstance(detail).addHistory(uid, UserManager.getInstance().getSign(), 0,
                "[{\"comic_id\":\"" + COMIC + "\",\"chapter_id\":\"20012\"}]", 101).toBlocking().first();

        MainActivity main = openBookshelf();
        // Tab 1 is the favourites page; tabs 2 and 3, used below, are the cache and bought pages.
        shelf(main).selectTab(1);
        FavoriteFragment favourites = page(main, FavoriteFragment.class);
        waitFor(() -> texts(favourites.getView()).contains("星海旅人"));
        // The row's progress line shows chapter 2 of 4, which comes from that history record.
        assertTrue(texts(favourites.getView()).contains("[读到第2话 / 更新至第4话]"));
        shelf(main).getView().findViewById(R.id.tv_manage).performClick();
        // The select-all and delete buttons are looked up in the whole window rather than in the
        // fragment's view.
        View bar = main.getWindow().getDecorView();
        waitFor(() -> bar.findViewById(R.id.btn_select_all) != null);
        bar.findViewById(R.id.btn_select_all).performClick();
        bar.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> !backend.favourites(uid).contains(COMIC));
        waitFor(() -> !texts(favourites.getView()).contains("星海旅人"));
    }

    @Test
    public void loggedOutTheFavouritesPageAsksToLogInToSeeThem() throws Exception {
        MainActivity main = openBookshelf();
        shelf(main).selectTab(1);
        FavoriteFragment favourites = page(main, FavoriteFragment.class);
        assertTrue(texts(favourites.getView()).contains("[登录查看收藏的漫画] [登录]"));
    }

    /**
     * ShadowStatFs counts in 4096-byte blocks, so 262144 blocks give 1,073,741,824 bytes each for
     * total, free and available space.
     */
    @Test
    public void twoCachedChaptersAreWrittenListedAndReadOfflineAndDeletingOneRemovesItsFiles() throws Exception {
        // Glide outlives a test's app folders; it is set up again for this test's folders.
        Glide.tearDown();
        // The device has 1 GB free where the offline cache is kept.
        ShadowStatFs.registerStats(StorageUtils.getCacheDir(app), 262144, 262144, 262144);
        // Reports a connected Wi-Fi network. network(null) removes it later, so the cached
        // chapters are read with no connection.
        network(ConnectivityManager.TYPE_WIFI);
        ComicDetailActivity detail = openDetail();
        detail.findViewById(R.id.cache_layout).performClick();
        Intent pick = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(StartCacheActivity.class.getName(), pick.getComponent().getClassName());
        StartCacheActivity start = track(Robolectric.buildActivity(StartCacheActivity.class, pick)).setup().get();
        GridView grid = start.findViewById(R.id.grid_layout);
        // The grid holds four chapters. Items 0 and 1 are chapters 20011 and 20012, whose page
        // counts are checked below.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        start.findViewById(R.id.btn_cache_selected).performClick();
        // Picking finishes the screen and starts CacheService. Robolectric only records a started
        // service, so the test builds and runs it from that intent by hand.
        waitFor(() -> start.isFinishing() && Shadows.shadowOf(start).peekNextStartedService() != null);
        Intent work = Shadows.shadowOf(start).getNextStartedService();
        // No flags and start id 1.
        ServiceController<CacheService> service = Robolectric.buildService(CacheService.class, work).create().startCommand(0, 1);
        // Three pages of each chapter must be in the disk cache before the service is destroyed.
        waitFor(() -> cachedPages("20011") == 3 && cachedPages("20012") == 3);
        service.destroy();

        // The cache page lists the comic; its detail lists both chapters as done, offline too.
        MainActivity main = openBookshelf();
        shelf(main).selectTab(2);
        CacheListFragment cache = page(main, CacheListFragment.class);
        RecyclerView comics = cache.getView().findViewById(R.id.lv_history);
        waitFor(() -> texts(comics).contains("星海旅人") && comics.findViewHolderForAdapterPosition(0) != null);
        // The network is removed before the cached comic is opened, so the rows and the reader
        // must come from the cache.
        network(null);
        comics.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = started(main, CacheDetailActivity.class);
        assertEquals(CacheDetailActivity.class.getName(), open.getComponent().getClassName());
        CacheDetailActivity chapters = track(Robolectric.buildActivity(CacheDetailActivity.class, open)).setup().get();
        ListView rows = chapters.findViewById(R.id.chapter_list);
        waitFor(() -> rows.getAdapter().getCount() == 2 && texts(rows).contains("[2话]"));
        assertEquals(50, ((ChapterCacheInfo) rows.getAdapter().getItem(1)).getStatus());
        rows.performItemClick(null, 1, 1);
        Intent read = started(chapters, ReadActivity.class);
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("20012", read.getStringExtra("extra_chapter_id"));
        assertTrue(read.getBooleanExtra("extra_chapters_ready", false));

        // Deleting the first chapter in manage mode removes its page files and keeps the other's.
        chapters.findViewById(R.id.tv_manage).performClick();
        // In manage mode, tapping a row selects it instead of opening it.
        rows.performItemClick(null, 0, 0);
        chapters.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // The deleted chapter has no files left, while the other keeps all three.
        assertEquals(0, cachedPages("20011"));
        assertEquals(3, cachedPages("20012"));
    }

    /** The next screen the activity started of this class, past the main screen's permission asks. */
    private static Intent started(Activity activity, Class<?> screen) throws Exception {
        // A one-element array lets the lambda hand its result out. Intents without a component are
        // skipped, and the first one that has a component must name the expected class.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                next = Shadows.shadowOf(activity).getNextStartedActivity();
            }
            found[0] = next;
            return next != null;
        });
        assertEquals(screen.getName(), found[0].getComponent().getClassName());
        return found[0];
    }

    /**
     * A null type clears the active network. Any other value installs a connected network of that
     * ConnectivityManager type.
     */
    private void network(Integer type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(manager).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void aBoughtComicIsListedAndItsAutoBuyCanBeTurnedOff() throws Exception {
        // The reader's pay sheet buys the paid fourth chapter with auto-buy on.
        String uid = login();
        // The 30 gold credited here matches the 30 passed to addChapterBuy.
        backend.creditGold(uid, 30);
        UserManager um = UserManager.getInstance();
        ApiManager.getInstance(app).addChapterBuy(um.getUid(), um.getSign(), COMIC, "20014", 30, 1, 1)
                .toBlocking().first();

        MainActivity main = openBookshelf();
        shelf(main).selectTab(3);
        BuyComicFragment bought = page(main, BuyComicFragment.class);
        // The row must show both the comic and its one bought chapter.
        waitFor(() -> texts(bought.getView()).contains("星海旅人") && texts(bought.getView()).contains("1话"));
        View cancel = bought.getView().findViewById(R.id.cancel_auto_buy);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // The confirm dialog's sure button sends the change.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        waitFor(() -> lastCall("/comic/autobuy/set/") != null);
        // The last autobuy request must carry auto_status 0.
        assertEquals("0", lastCall("/comic/autobuy/set/").params().get("auto_status"));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** How many of a chapter's cached pages have their image file in the offline cache. */
    private static int cachedPages(String chapterId) {
        // findInstance can return null, and then no page counts as cached. Each key is the image
        // URL with the quality suffix appended, wrapped in GlideUrl.
        SafeDiskCache disk = SafeDiskCache.findInstance(2);
        int n = 0;
        for (ChapterCachePage page : CacheManager.loadChapterPages(COMIC, chapterId)) {
            String url = PageImageLoader.appendSuffixForUrl(page.getImage(), page.getImageQuality());
            if (disk != null && disk.get(new GlideUrl(url)) != null) {
                n++;
            }
        }
        return n;
    }

    private ComicDetailActivity openDetail() throws Exception {
        ComicDetailActivity detail = track(Robolectric.buildActivity(ComicDetailActivity.class,
                ComicDetailActivity.newIntent(COMIC))).setup().get();
        // The detail is ready once content is visible and the author name is filled in.
        waitFor(() -> detail.findViewById(R.id.content).getVisibility() == View.VISIBLE
                && !((TextView) detail.findViewById(R.id.author_name)).getText().toString().isEmpty());
        return detail;
    }

    private MainActivity openBookshelf() throws Exception {
        return openBookshelf(track(Robolectric.buildActivity(MainActivity.class)).setup());
    }

    /**
     * The tab click adds the shelf fragment, and the wait lasts until its view exists.
     */
    private MainActivity openBookshelf(ActivityController<MainActivity> screen) throws Exception {
        MainActivity main = screen.get();
        main.findViewById(R.id.tab_bookshelf).performClick();
        waitFor(() -> shelf(main) != null && shelf(main).getView() != null);
        return main;
    }

    private static BookshelfFragment shelf(MainActivity main) {
        // Pending transactions are run first, so a fragment just added by a tab click is listed.
        // Returns null when no shelf is present.
        main.getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookshelfFragment) {
                return (BookshelfFragment) f;
            }
        }
        return null;
    }

    /** The shelf's page of this class, once its view is made. */
    private static <T extends Fragment> T page(MainActivity main, Class<T> type) throws Exception {
        BookshelfFragment shelf = shelf(main);
        waitFor(() -> find(shelf, type) != null && find(shelf, type).getView() != null);
        return find(shelf, type);
    }

    private static <T extends Fragment> T find(BookshelfFragment shelf, Class<T> type) {
        // Searches the shelf's own child fragment manager, which holds its pages, and returns the
        // first fragment of the class asked for.
        shelf.getChildFragmentManager().executePendingTransactions();
        for (Fragment f : shelf.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }
}
