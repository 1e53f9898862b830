// Stand-in for the app's backend, which can't be had: puts its shipped data set into the in-memory state.
package com.solmetec.standin;

import com.solmetec.standin.Data.Chapter;
import com.solmetec.standin.Data.Comic;
import com.solmetec.standin.Data.Comment;
import com.solmetec.standin.Data.DataSet;
import com.solmetec.standin.Data.HistoryEntry;
import com.solmetec.standin.Data.Person;
import com.solmetec.standin.Data.SeedComment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Indexes comics, chapters and people and turns the data file's "seed" part into posted state. */
final class Seeding {
    private Seeding() {
    }

    static void apply(Backend b, DataSet d) {
        for (Comic c : d.comics) {
            b.comics.put(c.comic_id, c);
            int n = 1;
            for (Chapter ch : c.chapters) {
                ch.comic = c;
                ch.number = n++;
                b.chapters.put(ch.chapter_id, ch);
            }
        }
        for (Person p : d.authors) {
            p.is_author = "1";
            b.people.put(p.uid, p);
        }
        for (Person p : d.users) {
            b.people.put(p.uid, p);
        }
        for (Map.Entry<String, List<String>> e : d.seed.favourites.entrySet()) {
            LinkedHashMap<String, Long> favs = b.favourites.computeIfAbsent(e.getKey(), k -> new LinkedHashMap<>());
            for (String comicId : e.getValue()) {
                favs.put(comicId, b.ago(d.seed.look_days_ago));
            }
        }
        for (Map.Entry<String, List<List<String>>> e : d.seed.history.entrySet()) {
            List<HistoryEntry> list = new ArrayList<>();
            int daysAgo = 1;
            for (List<String> pair : e.getValue()) {
                HistoryEntry h = new HistoryEntry();
                h.comicId = pair.get(0);
                h.chapterId = pair.get(1);
                h.pageId = h.chapterId + "01";
                h.time = b.ago(daysAgo++);
                list.add(h);
            }
            b.history.put(e.getKey(), list);
        }
        for (List<String> pair : d.seed.follows) {
            b.follows.add(pair.get(0) + ">" + pair.get(1));
        }
        for (Map.Entry<String, List<String>> e : d.seed.bought.entrySet()) {
            b.bought.put(e.getKey(), new HashSet<>(e.getValue()));
        }
        b.articleSeedLikes.putAll(d.seed.article_likes);
        for (Map.Entry<String, Map<String, List<Integer>>> e : d.seed.activity.entrySet()) {
            Map<String, int[]> fans = b.activity.computeIfAbsent(e.getKey(), k -> new java.util.HashMap<>());
            for (Map.Entry<String, List<Integer>> f : e.getValue().entrySet()) {
                fans.put(f.getKey(), new int[] {f.getValue().get(0), f.getValue().get(1)});
            }
        }
        for (SeedComment sc : d.comments) {
            Comment c = comment(b, sc, null);
            for (SeedComment sr : sc.replies) {
                c.replies.add(comment(b, sr, c));
            }
        }
        for (Data.SeedBook sb : d.books) {
            Data.Book book = new Data.Book();
            book.id = sb.book_id;
            book.title = sb.title;
            book.intro = sb.intro;
            book.reason = sb.reason;
            book.authorUid = sb.author_uid;
            book.cover = sb.comics.isEmpty() ? Backend.IMG + "book-" + sb.book_id + ".png"
                    : Backend.cover(b.comics.get(sb.comics.get(0)));
            book.status = 1;
            book.updated = b.ago(sb.days_ago);
            book.comics.addAll(sb.comics);
            b.books.put(book.id, book);
        }
        for (Data.SeedMessage sm : d.messages) {
            Data.Message m = new Data.Message();
            m.id = b.newId("m");
            m.toUid = sm.to_uid;
            m.type = sm.type;
            m.content = new LinkedHashMap<>(sm.content);
            m.time = b.ago(sm.days_ago);
            m.readTime = sm.read ? m.time : 0;
            b.messages.add(m);
        }
    }

    private static Comment comment(Backend b, SeedComment sc, Comment parent) {
        Comment c = new Comment();
        c.id = sc.comment_id != null ? sc.comment_id : b.newId("c");
        c.target = parent != null ? parent.target : sc.comic_id != null ? sc.comic_id : sc.object_id;
        c.type = parent != null ? parent.type : sc.type == null ? "" : sc.type;
        c.uid = sc.uid;
        c.content = sc.content;
        c.time = b.ago(sc.days_ago);
        c.stick = sc.is_stick;
        c.seedLikes = sc.like_count;
        c.parent = parent;
        b.comments.put(c.id, c);
        return c;
    }
}
