// Stand-in for the app's backend, which can't be had: favourites, history, comments, votes and gifts, follows, articles, danmaku.
package com.solmetec.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solmetec.standin.Data.Chapter;
import com.solmetec.standin.Data.Comic;
import com.solmetec.standin.Data.Comment;
import com.solmetec.standin.Data.HistoryEntry;
import com.solmetec.standin.Data.Person;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Routes that keep what users post and show it back on later reads. */
final class SocialRoutes {
    private final Backend b;

    private SocialRoutes(Backend b) {
        this.b = b;
    }

    static void register(Backend b) {
        SocialRoutes s = new SocialRoutes(b);
        s.favourites();
        s.history();
        s.comments();
        s.support();
        s.follows();
        s.articles();
        s.danmaku();
    }

    // ---- favourites (comic host) ---------------------------------------------------------------

    private void favourites() {
        b.route("comic", "collection/add/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            Comic c = b.comic(r.param("comic_id"));
            if (c == null) {
                return Backend.bad("漫画不存在");
            }
            LinkedHashMap<String, Long> favs = favs(p.uid);
            if (favs.containsKey(c.comic_id)) {
                return Reply.done("已经收藏过了");
            }
            favs.put(c.comic_id, Backend.now());
            c.collection_count++;
            b.did(p.uid, "collect");
            return Reply.done("收藏成功");
        });
        b.route("comic", "collection/cancel/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            int removed = 0;
            for (String id : r.param("comic_ids", r.param("comic_id", "")).split(",")) {
                Comic c = b.comic(id.trim());
                if (c != null && favs(p.uid).remove(c.comic_id) != null) {
                    c.collection_count--;
                    removed++;
                }
            }
            return removed == 0 ? Backend.bad("没有收藏这些漫画") : Reply.done("已取消收藏");
        });
        b.route("comic", "user/collection/", r -> {
            Person p = b.signedIn(r);
            return p == null ? Backend.needLogin() : favouriteList(p.uid, r, false);
        });
        b.route("comic", "person/collection/", r -> {
            Person p = b.people.get(r.param("nid", ""));
            return p == null ? Backend.bad("用户不存在") : favouriteList(p.uid, r, false);
        });
        b.route("comic", "collection/upgrade/", r -> {
            Person p = b.signedIn(r);
            return p == null ? Backend.needLogin() : favouriteList(p.uid, r, true);
        });
        b.route("comic", "comic/look/set/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            String id = r.param("comic_id", "");
            if (favs(p.uid).containsKey(id)) {
                favs(p.uid).put(id, Backend.now());
            }
            return Reply.done("ok");
        });
    }

    private LinkedHashMap<String, Long> favs(String uid) {
        return b.favourites.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    /** Favourites newest first; is_update = a chapter came out after the user last looked; read_chapter_num from the history. */
    private Reply favouriteList(String uid, Request r, boolean updatedOnly) {
        List<Object> all = new ArrayList<>();
        for (Map.Entry<String, Long> e : favs(uid).entrySet()) {
            Comic c = b.comic(e.getKey());
            boolean updated = b.chapterTime(Backend.latest(c)) > e.getValue();
            if (updatedOnly && !updated) {
                continue;
            }
            JsonObject o = b.comicBean(c);
            Json.put(o, "is_update", updated);
            Json.put(o, "comic_look_time", e.getValue());
            for (HistoryEntry h : b.history.getOrDefault(uid, List.of())) {
                Chapter ch = b.chapters.get(h.chapterId);
                if (ch != null && ch.comic == c) {
                    Json.put(o, "read_chapter_num", ch.number);
                }
            }
            all.add(0, o);
        }
        return Reply.ok(Json.page(all.size(), updatedOnly ? all : Backend.page(all, r)));
    }

    // ---- reading history (history host, plus comic history/sync/) -----------------------------

    private void history() {
        b.route("history", "history/add/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            long time = parseLong(r.param("read_time", "0"));
            time = time <= 0 ? Backend.now() : time > 100_000_000_000L ? time / 1000 : time;
            List<JsonObject> items = entries(r.param("options", ""));
            if (items.isEmpty() && r.param("comic_id") != null) {
                items.add(Json.obj("comic_id", r.param("comic_id"), "chapter_id", r.param("chapter_id")));
            }
            int added = 0;
            for (JsonObject item : items) {
                added += rememberItem(p.uid, item, time) ? 1 : 0;
            }
            return added == 0 ? Backend.bad("options 里没有可记录的漫画") : Reply.done("ok");
        });
        b.route("history", "history/", r -> {
            Person p = b.signedIn(r);
            return p == null ? Backend.needLogin() : Reply.ok(Json.arr(historyBeans(p.uid)));
        });
        b.route("history", "history/delete/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            Set<String> ids = new LinkedHashSet<>();
            for (JsonObject item : entries(r.param("data", ""))) {
                ids.add(Json.str(item, "comic_id", ""));
            }
            if (ids.isEmpty()) {
                for (String id : r.param("data", "").split(",")) {
                    ids.add(id.trim());
                }
            }
            b.history.getOrDefault(p.uid, new ArrayList<>()).removeIf(h -> ids.contains(h.comicId));
            return Reply.done("已删除");
        });
        b.route("history", "history/merge/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            merge(p.uid, r.param("data", ""));
            return Reply.done("已合并");
        });
        b.route("history", "history/convert/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            List<Object> out = new ArrayList<>();
            for (JsonObject item : entries(r.param("data", ""))) {
                Comic c = b.comic(Json.str(item, "comic_id", ""));
                if (c != null) {
                    HistoryEntry h = new HistoryEntry();
                    h.comicId = c.comic_id;
                    h.chapterId = Json.str(item, "chapter_id", Json.str(item, "read_chapter_id", ""));
                    h.pageId = Json.str(item, "page_id", "");
                    h.time = parseLong(Json.str(item, "read_time", "0"));
                    out.add(historyBean(h));
                }
            }
            return Reply.ok(Json.arr(out));
        });
        b.route("comic", "history/sync/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            merge(p.uid, r.param("data", ""));
            return Reply.ok(Json.arr(historyBeans(p.uid)));
        });
    }

    /** Keeps one entry per comic, most recent first. */
    static void remember(Backend b, String uid, String comicId, String chapterId, String pageId, long time) {
        List<HistoryEntry> list = b.history.computeIfAbsent(uid, k -> new ArrayList<>());
        list.removeIf(h -> h.comicId.equals(comicId));
        HistoryEntry h = new HistoryEntry();
        h.comicId = comicId;
        h.chapterId = chapterId;
        h.pageId = pageId == null ? "" : pageId;
        h.time = time;
        int at = 0;
        while (at < list.size() && list.get(at).time > time) {
            at++;
        }
        list.add(at, h);
    }

    private boolean rememberItem(String uid, JsonObject item, long fallbackTime) {
        Comic c = b.comic(Json.str(item, "comic_id", ""));
        if (c == null) {
            return false;
        }
        String chapterId = Json.str(item, "chapter_id", Json.str(item, "read_chapter_id", c.chapters.get(0).chapter_id));
        long time = parseLong(Json.str(item, "read_time", "0"));
        remember(b, uid, c.comic_id, chapterId, Json.str(item, "page_id", ""), time > 0 ? time : fallbackTime);
        return true;
    }

    /** Entries with status "0" are deletions; others are kept when newer than what is stored. */
    private void merge(String uid, String json) {
        List<HistoryEntry> list = b.history.computeIfAbsent(uid, k -> new ArrayList<>());
        for (JsonObject item : entries(json)) {
            String comicId = Json.str(item, "comic_id", "");
            if ("0".equals(Json.str(item, "status", "1"))) {
                list.removeIf(h -> h.comicId.equals(comicId));
                continue;
            }
            long time = parseLong(Json.str(item, "read_time", "0"));
            HistoryEntry old = list.stream().filter(h -> h.comicId.equals(comicId)).findFirst().orElse(null);
            if (old == null || old.time <= time) {
                rememberItem(uid, item, Backend.now());
            }
        }
    }

    private List<JsonObject> historyBeans(String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (HistoryEntry h : b.history.getOrDefault(uid, List.of())) {
            out.add(historyBean(h));
        }
        return out;
    }

    private JsonObject historyBean(HistoryEntry h) {
        Comic c = b.comic(h.comicId);
        JsonObject o = b.comicBean(c);
        Chapter ch = b.chapters.get(h.chapterId);
        if (ch == null || ch.comic != c) {
            ch = c.chapters.get(0);
        }
        Json.put(o, "chapter_id", ch.chapter_id);
        Json.put(o, "chapter_title", ch.title);
        Json.put(o, "read_chapter_num", ch.number);
        Json.put(o, "page_id", h.pageId);
        Json.put(o, "read_time", h.time);
        Json.put(o, "is_update", b.chapterTime(Backend.latest(c)) > h.time);
        return o;
    }

    /** A JSON object or array of objects; anything else gives an empty list. */
    private static List<JsonObject> entries(String json) {
        List<JsonObject> out = new ArrayList<>();
        try {
            JsonElement e = JsonParser.parseString(json);
            if (e.isJsonObject()) {
                out.add(e.getAsJsonObject());
            } else if (e.isJsonArray()) {
                for (JsonElement item : e.getAsJsonArray()) {
                    if (item.isJsonObject()) {
                        out.add(item.getAsJsonObject());
                    }
                }
            }
        } catch (RuntimeException ignored) {
            // not JSON: no entries
        }
        return out;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- comments (comment host) ---------------------------------------------------------------

    private void comments() {
        b.route("comment", "comment/", r -> {
            String article = r.param("object_id");
            String target = article != null ? article : r.param("comic_id", "");
            String type = article != null ? r.param("type", "201") : "";
            Person viewer = b.viewer(r);
            List<Comment> all = b.commentsOf(target, type);
            List<Object> out = new ArrayList<>();
            for (Comment c : Backend.page(all, r)) {
                out.add(commentBean(c, viewer));
            }
            return Reply.ok(Json.page(all.size(), out));
        });
        b.route("comment", "comment/add/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            String content = r.param("content", "").trim();
            if (content.isEmpty()) {
                return Backend.bad("评论内容不能为空");
            }
            String article = r.param("object_id");
            Comment c = new Comment();
            c.id = b.newId("c");
            c.target = article != null ? article : r.param("comic_id", "");
            c.type = article != null ? r.param("type", "201") : "";
            if (article == null && b.comic(c.target) == null) {
                return Backend.bad("漫画不存在");
            }
            c.uid = p.uid;
            c.content = content;
            c.image = r.param("image", "");
            c.time = Backend.now();
            b.comments.put(c.id, c);
            b.did(p.uid, "comment");
            return Reply.ok("评论成功", commentBean(c, p));
        });
        b.route("comment", "comment/reply/", r -> {
            Comment parent = b.comments.get(r.param("comment_id", ""));
            if (parent == null) {
                return Backend.bad("评论不存在");
            }
            Person viewer = b.viewer(r);
            List<Object> out = new ArrayList<>();
            for (Comment c : Backend.page(parent.replies, r)) {
                out.add(commentBean(c, viewer));
            }
            return Reply.ok(Json.page(parent.replies.size(), out));
        });
        b.route("comment", "comment/reply/add/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            Comment parent = b.comments.get(r.param("comment_id", ""));
            if (parent == null || parent.parent != null) {
                return Backend.bad("评论不存在");
            }
            String content = r.param("content", "").trim();
            if (content.isEmpty()) {
                return Backend.bad("回复内容不能为空");
            }
            Comment c = new Comment();
            c.id = b.newId("c");
            c.target = parent.target;
            c.type = parent.type;
            c.uid = p.uid;
            c.content = content;
            c.time = Backend.now();
            c.parent = parent;
            parent.replies.add(c);
            b.comments.put(c.id, c);
            b.did(p.uid, "comment");
            if (!parent.uid.equals(p.uid)) {
                Comic comic = b.comic(parent.target);
                Map<String, String> content109 = new LinkedHashMap<>();
                content109.put("uid", p.uid);
                content109.put("user_name", p.username);
                content109.put("avatar", Backend.avatar(p));
                content109.put("reply_content", content);
                content109.put("comment_content", parent.content);
                content109.put("comment_image", parent.image);
                content109.put("comic_id", parent.target);
                content109.put("comment_id", parent.id);
                content109.put("comic_title", comic == null ? "" : comic.title);
                b.message(parent.uid, "109", content109);
            }
            return Reply.ok("回复成功", commentBean(c, p));
        });
        b.route("comment", "comment/like/", r -> likes(r, false));
        b.route("comment", "comment/reply/like/", r -> likes(r, true));
        b.route("comment", "comment/like/add/", r -> like(r, "comment_id", true));
        b.route("comment", "comment/like/cancel/", r -> like(r, "comment_id", false));
        b.route("comment", "comment/reply/like/add/", r -> like(r, "reply_id", true));
        b.route("comment", "comment/reply/like/cancel/", r -> like(r, "reply_id", false));
    }

    /** CommentBean for comic comments; also carries the FindCommentBean fields for articles. */
    private JsonObject commentBean(Comment c, Person viewer) {
        Person author = b.people.get(c.uid);
        JsonObject o = Json.obj("comment_id", c.parent == null ? c.id : c.parent.id, "uid", c.uid,
                "username", author == null ? "已注销" : author.username,
                "avatar", author == null ? "" : Backend.avatar(author), "content", c.content, "role", "0",
                "like_count", c.likes(), "image", c.image, "reply_count", c.replies.size(),
                "is_vip", Backend.vip(author), "is_stick", c.stick, "create_time", c.time,
                "is_author", author != null && author.is_author.equals("1"),
                "like", viewer != null && c.likedBy.contains(viewer.uid));
        if (c.parent != null) {
            Json.put(o, "reply_id", c.id);
        }
        return o;
    }

    private Reply likes(Request r, boolean replies) {
        Person p = b.signedIn(r);
        if (p == null) {
            return Backend.needLogin();
        }
        String target = r.param("object_id", r.param("comic_id", ""));
        List<Object> out = new ArrayList<>();
        for (Comment c : b.comments.values()) {
            if (c.target.equals(target) && c.likedBy.contains(p.uid) && (c.parent != null) == replies) {
                out.add(replies ? Json.obj("comment_id", c.parent.id, "reply_id", c.id) : Json.obj("comment_id", c.id));
            }
        }
        return Reply.ok(Json.arr(out));
    }

    private Reply like(Request r, String idField, boolean add) {
        Person p = b.signedIn(r);
        if (p == null) {
            return Backend.needLogin();
        }
        Comment c = b.comments.get(r.param(idField, ""));
        if (c == null) {
            return Backend.bad("评论不存在");
        }
        if (add) {
            return c.likedBy.add(p.uid) ? Reply.done("点赞成功") : Reply.done("已经赞过了");
        }
        return c.likedBy.remove(p.uid) ? Reply.done("已取消点赞") : Backend.bad("还没有点赞");
    }

    // ---- score, monthly tickets, gifts, shares, fan ranks (comic host) -------------------------

    private void support() {
        b.route("comic", "score/add/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            Comic c = b.comic(r.param("comic_id"));
            if (c == null) {
                return Backend.bad("漫画不存在");
            }
            int value = r.intParam("value", -1);
            if (value < 1 || value > 100) {
                return Backend.bad("评分应为 1-100");
            }
            String key = p.uid + "|" + c.comic_id;
            long[] old = b.scores.get(key);
            if (old != null && Backend.now() - old[1] < 86_400) {
                return Backend.bad("一天内只能评分一次");
            }
            long sum = (long) c.score * c.score_count + value - (old == null ? 0 : old[0]);
            c.score_count += old == null ? 1 : 0;
            c.score = (int) Math.round((double) sum / c.score_count);
            b.scores.put(key, new long[] {value, Backend.now()});
            return Reply.done("评分成功");
        });
        b.route("comic", "vote/add/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            Comic c = b.comic(r.param("comic_id"));
            if (c == null) {
                return Backend.bad("漫画不存在");
            }
            int amount = r.intParam("amount", 0);
            if (amount < 1) {
                return Backend.bad("月票数量不正确");
            }
            if (p.tickets < amount) {
                return Reply.fail("403", "月票不足：需要 " + amount + " 张，剩余 " + p.tickets + " 张");
            }
            p.tickets -= amount;
            c.vote += amount;
            fan(c.comic_id, p.uid)[0] += amount;
            b.log(p.uid, "ticket", "投月票", c.title, -amount, c.title, "2");
            b.did(p.uid, "vote");
            return Reply.done("投票成功");
        });
        b.route("comic", "gift/", r -> {
            List<Object> out = new ArrayList<>();
            for (Data.Gift g : b.data.gifts) {
                out.add(Json.obj("id", g.id, "title", g.title, "price", g.price,
                        "cover", Backend.IMG + "gift-" + g.id + ".png", "thumb", Backend.IMG + "gift-" + g.id + ".png",
                        "intro", g.intro, "remark", g.remark));
            }
            return Reply.ok(Json.obj("list", Json.arr(out)));
        });
        b.route("comic", "gift/play/add/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            Comic c = b.comic(r.param("comic_id"));
            Data.Gift gift = b.data.gifts.stream().filter(g -> g.id.equals(r.param("gift_id"))).findFirst().orElse(null);
            if (c == null || gift == null) {
                return Backend.bad("漫画或礼物不存在");
            }
            int num = Math.max(1, r.intParam("gift_num", 1));
            int cost = gift.price * num;
            if (p.gold < cost) {
                return Reply.fail("403", "元宝不足：需要 " + cost + " 元宝，余额 " + p.gold + " 元宝");
            }
            p.gold -= cost;
            c.play += cost;
            fan(c.comic_id, p.uid)[1] += cost;
            b.log(p.uid, "gold", "打赏" + gift.title, c.title, -cost, c.title, "3");
            b.did(p.uid, "gift");
            return Reply.done("打赏成功");
        });
        b.route("comic", "share/add/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            Comic c = b.comic(r.param("comic_id"));
            if (c == null) {
                return Backend.bad("漫画不存在");
            }
            c.share_count++;
            b.did(p.uid, "share");
            return Reply.done("分享成功");
        });
        b.route("comic", "activity/top/", r -> fans(r, f -> f[0] * 10 + f[1]));
        b.route("comic", "activity/top/vote/", r -> fans(r, f -> f[0]));
        b.route("comic", "activity/top/play/", r -> fans(r, f -> f[1]));
    }

    private int[] fan(String comicId, String uid) {
        return b.activity.computeIfAbsent(comicId, k -> new HashMap<>()).computeIfAbsent(uid, k -> new int[2]);
    }

    /** Fans of a comic ranked by activity (tickets x 10 + gift gold), tickets, or gift gold. */
    private Reply fans(Request r, java.util.function.ToIntFunction<int[]> measure) {
        Comic c = b.comic(r.param("comic_id"));
        if (c == null) {
            return Backend.bad("漫画不存在");
        }
        Person viewer = b.viewer(r);
        List<Map.Entry<String, int[]>> ranked = new ArrayList<>(b.activity.getOrDefault(c.comic_id, Map.of()).entrySet());
        ranked.removeIf(e -> measure.applyAsInt(e.getValue()) <= 0 || !b.people.containsKey(e.getKey()));
        ranked.sort(Comparator.comparingInt((Map.Entry<String, int[]> e) -> measure.applyAsInt(e.getValue())).reversed());
        List<Object> out = new ArrayList<>();
        int rank = 1;
        for (Map.Entry<String, int[]> e : ranked) {
            JsonObject o = b.personBean(b.people.get(e.getKey()), viewer);
            Json.put(o, "active", measure.applyAsInt(e.getValue()));
            Json.put(o, "rank", rank++);
            out.add(o);
        }
        int mine = viewer == null ? 0 : measure.applyAsInt(b.activity.getOrDefault(c.comic_id, Map.of())
                .getOrDefault(viewer.uid, new int[2]));
        return Reply.ok(Json.obj("list", Json.arr(Backend.page(out, r)), "my_active", mine));
    }

    // ---- follows and people pages (moment host) ------------------------------------------------

    private void follows() {
        b.route("moment", "follow/add/", r -> follow(r, true));
        b.route("moment", "follow/cancel/", r -> follow(r, false));
        b.route("moment", "person/follow/", r -> people(r, b.following(r.param("nid", "")), b.viewer(r)));
        b.route("moment", "person/fans/", r -> people(r, b.fansOf(r.param("nid", "")), b.viewer(r)));
        b.route("moment", "user/follow/", r -> {
            Person p = b.signedIn(r);
            return p == null ? Backend.needLogin() : people(r, b.following(p.uid), p);
        });
        b.route("moment", "user/fans/", r -> {
            Person p = b.signedIn(r);
            return p == null ? Backend.needLogin() : people(r, b.fansOf(p.uid), p);
        });
        b.route("moment", "person/info/", r -> {
            Person p = b.people.get(r.param("nid", ""));
            return p == null ? Backend.bad("用户不存在") : Reply.ok(relation(p));
        });
        b.route("moment", "user/info/", r -> {
            Person p = b.signedIn(r);
            return p == null ? Backend.needLogin() : Reply.ok(relation(p));
        });
        b.route("moment", "person/timeline/", r -> {
            Person p = b.people.get(r.param("nid", ""));
            return p == null ? Backend.bad("用户不存在") : timeline(p, r);
        });
        b.route("moment", "user/timeline/", r -> {
            Person p = b.signedIn(r);
            return p == null ? Backend.needLogin() : timeline(p, r);
        });
    }

    private Reply follow(Request r, boolean add) {
        Person p = b.signedIn(r);
        if (p == null) {
            return Backend.needLogin();
        }
        Person other = b.people.get(r.param("nid", ""));
        if (other == null || other == p) {
            return Backend.bad(other == null ? "用户不存在" : "不能关注自己");
        }
        String edge = p.uid + ">" + other.uid;
        if (add && b.follows.add(edge)) {
            Map<String, String> content = new LinkedHashMap<>();
            content.put("uid", p.uid);
            content.put("user_name", p.username);
            content.put("avatar", Backend.avatar(p));
            b.message(other.uid, "301", content);
        } else if (!add) {
            b.follows.remove(edge);
        }
        return Reply.ok(add ? "关注成功" : "已取消关注", Json.obj("is_follow", add));
    }

    private Reply people(Request r, List<String> uids, Person viewer) {
        List<Object> out = new ArrayList<>();
        for (String uid : Backend.page(uids, r)) {
            Person p = b.people.get(uid);
            if (p != null) {
                out.add(b.personBean(p, viewer));
            }
        }
        return Reply.ok(Json.page(uids.size(), out));
    }

    private JsonObject relation(Person p) {
        return Json.obj("uid", p.uid, "attentions_count", b.following(p.uid).size(), "fans_count", b.fansOf(p.uid).size());
    }

    /** What a user did lately: comments written and comics favourited, newest first. */
    private Reply timeline(Person p, Request r) {
        List<JsonObject> events = new ArrayList<>();
        for (Comment c : b.comments.values()) {
            if (c.uid.equals(p.uid)) {
                Comic comic = b.comic(c.target);
                events.add(Json.obj("type", "comment", "content", c.content, "comic_id", c.target,
                        "comic_title", comic == null ? "" : comic.title, "create_time", c.time));
            }
        }
        for (Map.Entry<String, Long> e : b.favourites.getOrDefault(p.uid, new LinkedHashMap<>()).entrySet()) {
            Comic comic = b.comic(e.getKey());
            events.add(Json.obj("type", "collection", "content", comic.title, "comic_id", comic.comic_id,
                    "comic_title", comic.title, "cover", Backend.cover(comic), "create_time", e.getValue()));
        }
        events.sort(Comparator.comparingLong((JsonObject o) -> o.get("create_time").getAsLong()).reversed());
        return Reply.ok(Json.page(events.size(), Backend.page(events, r)));
    }

    // ---- discover articles (information and article hosts) ------------------------------------

    private void articles() {
        b.route("information", "config/", r -> Reply.ok(Json.obj("faxian_switch", "1")));
        b.route("article", "like/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            List<Object> out = new ArrayList<>();
            for (String id : b.articleLikes.getOrDefault(p.uid, Set.of())) {
                out.add(Json.obj("article_id", id));
            }
            return Reply.ok(Json.arr(out));
        });
        b.route("article", "like/add/", r -> articleLike(r, true));
        b.route("article", "like/cancel/", r -> articleLike(r, false));
        b.route("article", "info/count/",
                r -> Reply.ok(Json.obj("like_count", articleLikeCount(r.param("article_id", "")))));
    }

    private Reply articleLike(Request r, boolean add) {
        Person p = b.signedIn(r);
        if (p == null) {
            return Backend.needLogin();
        }
        String id = r.param("article_id", "");
        if (id.isEmpty()) {
            return Backend.bad("article_id 为空");
        }
        Set<String> mine = b.articleLikes.computeIfAbsent(p.uid, k -> new LinkedHashSet<>());
        boolean changed = add ? mine.add(id) : mine.remove(id);
        if (!changed) {
            return Backend.bad(add ? "已经赞过了" : "还没有点赞");
        }
        return Reply.done(add ? "点赞成功" : "已取消点赞");
    }

    private int articleLikeCount(String articleId) {
        int n = b.articleSeedLikes.getOrDefault(articleId, 0);
        for (Set<String> likes : b.articleLikes.values()) {
            n += likes.contains(articleId) ? 1 : 0;
        }
        return n;
    }

    // ---- danmaku (the app's absolute chat.service.example URLs) --------------------------------

    private void danmaku() {
        b.route("chat.service.example", "talk/count/", r -> {
            Chapter ch = b.chapters.get(r.param("chapter_id", ""));
            if (ch == null) {
                return Backend.bad("章节不存在");
            }
            JsonArray out = new JsonArray();
            for (int i = 1; i <= ch.pages; i++) {
                String pageId = CatalogueRoutes.pageId(ch, i);
                int n = b.talks.getOrDefault(ch.comic.comic_id + "|" + ch.chapter_id + "|" + pageId, List.of()).size();
                out.add(Json.obj("page_id", pageId, "talk_count", n));
            }
            return Reply.ok(out);
        });
        b.route("chat.service.example", "talk/add/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            String content = r.param("content", "").trim();
            if (content.isEmpty() || b.chapters.get(r.param("chapter_id", "")) == null) {
                return Backend.bad("弹幕内容或章节不正确");
            }
            Data.Talk t = new Data.Talk();
            t.uid = p.uid;
            t.content = content;
            t.x = r.intParam("x", 0);
            t.y = r.intParam("y", 0);
            t.time = Backend.now();
            String key = r.param("comic_id", "") + "|" + r.param("chapter_id") + "|" + r.param("page_id", "");
            b.talks.computeIfAbsent(key, k -> new ArrayList<>()).add(t);
            b.did(p.uid, "talk");
            return Reply.done("发送成功");
        });
    }
}
