package com.solmetec.mkzhd.business.cache.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.bean.ChapterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The offline-cache store as the cache screens use it, on the app's own database. */
@RunWith(RobolectricTestRunner.class)
public class CacheStoreTest {

    private static ChapterCacheInfo chapter(String comicId, String chapterId, int number) {
        ChapterInfo info = new ChapterInfo();
        info.setChapterId(chapterId);
        ChapterCacheInfo cache = ChapterCacheInfo.create("u1", comicId, info, "hd");
        cache.setNumber(number);
        return cache;
    }

    @Test
    public void aCachedComicAndItsChaptersRoundTripAndLeaveTogether() {
        ComicBean comic = new ComicBean();
        comic.setComicId("10001");
        comic.setComicName("Star Traveller");
        comic.setCover("https://static.comicapp.example/img/cover-10001.png");
        assertFalse(CacheManager.hasComicCache());

        ComicCacheBean cached = ComicCacheBean.create("u1", comic);
        assertTrue(CacheManager.saveComicCache(cached));
        assertTrue(CacheManager.saveChapterCache(chapter("10001", "20012", 2)));
        assertTrue(CacheManager.saveChapterCache(chapter("10001", "20011", 1)));

        assertEquals("Star Traveller", CacheManager.getComicCache("10001").getComicName());
        assertEquals("20011", CacheManager.getChapterCaches("10001").get(0).getChapterId());
        assertEquals(2, CacheManager.getChapterCaches("10001").size());

        CacheManager.deleteComicCache(CacheManager.getComicCache("10001"));
        assertNull(CacheManager.getComicCache("10001"));
        assertTrue(CacheManager.getChapterCaches("10001").isEmpty());
    }
}
