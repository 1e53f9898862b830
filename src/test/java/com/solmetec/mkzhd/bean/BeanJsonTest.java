/*
 * Parses two JSON shapes of one comic with a plain Gson that has no adapters registered, so the
 * field aliases, the count fallback and equality must all come from ComicBean itself.
 */
package com.solmetec.mkzhd.bean;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.solmetec.library.base.bean.ComicBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the beans apply to the backend's JSON. */
@RunWith(RobolectricTestRunner.class)
public class BeanJsonTest {

    @Test
    public void comicReadsEitherFieldNameAndFallsBackOnBadCounts() {
        Gson gson = new Gson();
        ComicBean listed = gson.fromJson("{\"comic_id\":\"1\",\"title\":\"A\",\"read_count\":\"12a\"}", ComicBean.class);
        ComicBean searched = gson.fromJson("{\"comic_id\":\"1\",\"comic_title\":\"A\",\"status\":\"\"}", ComicBean.class);
        assertEquals("A", listed.getComicName());
        assertEquals("A", searched.getComicName());
        // The non-numeric read_count "12a" reads as 0, and an empty status reads as 1; the two
        // beans still compare equal.
        assertEquals(0L, listed.getReadCount());
        assertEquals(1, searched.getStatus());
        assertEquals(listed, searched);
    }
}
