// Stand-in for the app's backend, which can't be had: start, home, ranks, category, search, detail and reading.
package com.solmetec.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solmetec.standin.Data.Chapter;
import com.solmetec.standin.Data.Comic;
import com.solmetec.standin.Data.Person;

import java.lang.module.ModuleDescriptor.Version;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/** Routes of the comic and base hosts that show the catalogue and serve chapters. */
final class CatalogueRoutes {
    private final Backend b;

    private CatalogueRoutes(Backend b) {
        this.b = b;
    }

    static void register(Backend b) {
        CatalogueRoutes c = new CatalogueRoutes(b);
        c.start();
        c.home();
        c.ranks();
        c.categoryAndSearch();
        c.detail();
        c.reading();
    }

    // ---- start ---------------------------------------------------------------------------------

    private void start() {
        b.route("base", "app/start/", r -> Reply.done("ok"));
        b.route("base", "advert/app/start/", r -> {
            JsonObject ad = b.data.start_advert.deepCopy();
            ad.addProperty("start_time", String.valueOf(b.ago(1)));
            ad.addProperty("end_time", String.valueOf(b.base + 3650L * 86_400));
            return Reply.ok(ad);
        });
        b.route("base", "version/info/v1/", r -> {
            // is_latest compares the app_version sent with the stand-in's latest release
            boolean latest = Version.parse(r.param("app_version", "0"))
                    .compareTo(Version.parse(Json.str(b.data.version, "version", "0"))) >= 0;
            return Reply.ok(Json.obj("is_latest", latest, "is_update", "0", "latest_data", b.data.version));
        });
        b.route("comic", "config/theme/", r -> {
            List<Object> labels = new ArrayList<>();
            for (Data.Theme t : b.data.themes) {
                labels.add(Json.obj("id", t.id, "title", t.title, "url", Backend.IMG + "theme-" + t.id + ".png"));
            }
            return Reply.ok(Json.arr(labels));
        });
        b.route("base", "config/area/", r -> Reply.ok(Json.arr(b.data.cities)));
        b.route("base", "config/face/", r -> Reply.ok(b.data.faces));
    }

    // ---- home ----------------------------------------------------------------------------------

    private void home() {
        b.route("comic", "recom/search/app/", r -> list(b.comicsById(b.data.recommend.get("hot")), r));
        b.route("comic", "recom/fine/", r -> list(byGender(b.comicsById(b.data.recommend.get("fine")), r), r));
        b.route("comic", "top/exclusive/", r -> {
            JsonObject page = comicPage(byGender(b.comicsById(b.data.ranks.get("exclusive")), r), r);
            page.addProperty("style", 1);
            return Reply.ok(page);
        });
        b.route("comic", "category/exclusive/", r -> list(b.comicsById(b.data.ranks.get("exclusive")), r));
        b.route("comic", "daily/today/", r -> list(today(), r));
        b.route("comic", "daily/week/", r -> list(weekday(r.intParam("week_num", 0)), r));
        b.route("comic", "recom/task/", r -> {
            List<Object> tasks = new ArrayList<>();
            for (Comic c : b.comicsById(b.data.recommend.get("task"))) {
                tasks.add(Json.obj("comic_id", c.comic_id, "title", c.title, "cover", Backend.cover(c),
                        "feature", c.feature));
            }
            return Reply.ok(Json.page(tasks.size(), tasks));
        });
        b.route("base", "advert/pad/slide/", r -> adverts("pad_slide", r));
        b.route("base", "advert/pad/banner/v1", r -> adverts("pad_banner", r));
        b.route("base", "advert/app/vip/slide/", r -> adverts("vip_slide", r));
        b.route("base", "advert/app/vip/recom/", r -> Reply.ok(Json.obj("records", advertList("vip_recom", r))));
    }

    private List<Comic> today() {
        return weekday(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
    }

    /**
     * week_num = the weekday, 0 (Sunday) ... 6 (Saturday), as the app's schedule tabs send it; the data
     * file keys days by Calendar.DAY_OF_WEEK (week_num + 1).
     */
    private List<Comic> weekday(int weekNum) {
        int day = Math.floorMod(weekNum, 7) + 1;
        return b.comicsById(b.data.weekly.getOrDefault(String.valueOf(day), List.of()));
    }

    private Reply adverts(String slot, Request r) {
        return Reply.ok(advertList(slot, r));
    }

    private JsonArray advertList(String slot, Request r) {
        String gender = r.param("gender", "0");
        List<Object> out = new ArrayList<>();
        for (Data.Advert a : b.data.adverts.getOrDefault(slot, List.of())) {
            if (gender.equals("0") || a.gender.equals("0") || a.gender.equals(gender)) {
                out.add(Json.obj("title", a.title, "image", a.image, "link", a.link, "gender", a.gender));
            }
        }
        return Json.arr(out);
    }

    // ---- ranks ---------------------------------------------------------------------------------

    private void ranks() {
        Comparator<Comic> popular = Comparator.comparingInt((Comic c) -> c.read_count).reversed();
        Comparator<Comic> ticket = Comparator.comparingInt((Comic c) -> c.vote).reversed();
        Comparator<Comic> collection = Comparator.comparingInt((Comic c) -> c.collection_count).reversed();
        Comparator<Comic> latest = Comparator.comparingInt((Comic c) -> Backend.latest(c).days_ago);
        b.route("comic", "top/popular/", r -> list(byGender(sorted(popular, false), r), r));
        b.route("comic", "top/ticket/", r -> list(byGender(sorted(ticket, false), r), r));
        b.route("comic", "top/collection/", r -> list(byGender(sorted(collection, false), r), r));
        b.route("comic", "top/latest/", r -> list(byGender(sorted(latest, false), r), r));
        b.route("comic", "top/ascension/", r -> list(byGender(b.comicsById(b.data.ranks.get("ascension")), r), r));
        b.route("comic", "top/cooperation/", r -> list(b.comicsById(b.data.ranks.get("cooperation")), r));
        b.route("comic", "top/popular/vip/", r -> list(byGender(sorted(popular, true), r), r));
        b.route("comic", "top/latest/vip/", r -> list(byGender(sorted(latest, true), r), r));
        b.route("comic", "top/ascension/vip/", r -> list(vipOnly(b.comicsById(b.data.ranks.get("ascension"))), r));
    }

    /** Live orders: popular by reads, ticket by votes, collection by favourites, latest by update. */
    private List<Comic> sorted(Comparator<Comic> order, boolean vipOnly) {
        List<Comic> all = new ArrayList<>(b.comics.values());
        all.sort(order);
        return vipOnly ? vipOnly(all) : all;
    }

    private static List<Comic> vipOnly(List<Comic> list) {
        return filter(list, c -> c.is_vip.equals("1"));
    }

    // ---- category and search -------------------------------------------------------------------

    private void categoryAndSearch() {
        b.route("comic", "search/filter/", r -> {
            List<Comic> list = new ArrayList<>(b.comics.values());
            String theme = r.param("theme_id", "0");
            if (!theme.equals("0")) {
                list = filter(list, c -> Arrays.asList(c.theme_id.split(",")).contains(theme));
            }
            String finish = r.param("finish", "0");
            if (!finish.equals("0")) {
                list = filter(list, c -> c.finish.equals(finish));
            }
            String fee = r.param("is_fee", "0");
            if (fee.equals("1") || fee.equals("2")) {
                list = filter(list, c -> hasPaidChapter(c) == fee.equals("1"));
            }
            String vip = r.param("is_vip", "0");
            if (vip.equals("1") || vip.equals("2")) {
                list = filter(list, c -> c.is_vip.equals("1") == vip.equals("1"));
            }
            String audience = r.param("audience", "0");
            if (!audience.equals("0")) {
                list = filter(list, c -> c.gender.equals(audience));
            }
            String copyright = r.param("copyright", "0");
            if (!copyright.equals("0")) {
                list = filter(list, c -> String.valueOf(c.copyright).equals(copyright));
            }
            switch (r.param("order", "0")) {
                case "1" -> list.sort(Comparator.comparingInt((Comic c) -> c.read_count).reversed());
                case "2" -> list.sort(Comparator.comparingInt((Comic c) -> Backend.latest(c).days_ago));
                case "3" -> list.sort(Comparator.comparingInt((Comic c) -> c.score).reversed());
                case "4" -> list.sort(Comparator.comparingInt((Comic c) -> c.collection_count).reversed());
                default -> { }
            }
            return list(list, r);
        });
        b.route("comic", "search/keyword/", r -> {
            String keyword = r.param("keyword", "").trim().toLowerCase(Locale.ROOT);
            List<Comic> hits = new ArrayList<>();
            for (Comic c : b.comics.values()) {
                Person author = b.author(c);
                String authorName = author == null ? "" : author.username.toLowerCase(Locale.ROOT);
                if (!keyword.isEmpty() && (c.title.toLowerCase(Locale.ROOT).contains(keyword)
                        || authorName.contains(keyword))) {
                    hits.add(c);
                }
            }
            JsonObject page = comicPage(hits, r);
            // Recommendations come only with a search that found nothing.
            if (hits.isEmpty()) {
                page.add("recommend_list", Json.arr(b.comicBeans(b.comicsById(b.data.recommend.get("hot")))));
            }
            return Reply.ok(page);
        });
        b.route("comic", "search/keyword/add/", r -> {
            String keyword = r.param("keyword", "").trim();
            if (keyword.isEmpty()) {
                return Backend.bad("keyword 为空");
            }
            b.keywords.merge(keyword, 1, Integer::sum);
            return Reply.done("已记录");
        });
        b.route("comic", "search/author/", r -> {
            List<Object> out = new ArrayList<>();
            List<Comic> list = filter(new ArrayList<>(b.comics.values()), c -> c.author_id.equals(r.param("author_id")));
            for (Comic c : Backend.page(list, r)) {
                out.add(Json.obj("comic_id", c.comic_id, "title", c.title, "cover", Backend.cover(c),
                        "theme_id", c.theme_id, "score", c.score, "chapter_num", c.chapters.size(),
                        "frequency", c.notice, "feature", c.feature, "read_count", c.read_count));
            }
            return Reply.ok(Json.page(list.size(), out));
        });
    }

    private static boolean hasPaidChapter(Comic c) {
        for (Chapter ch : c.chapters) {
            if (ch.price > 0) {
                return true;
            }
        }
        return false;
    }

    // ---- detail --------------------------------------------------------------------------------

    private void detail() {
        b.route("comic", "comic/info/", r -> {
            Comic c = b.comic(r.param("comic_id"));
            if (c == null) {
                return Backend.bad("漫画不存在");
            }
            JsonObject o = b.comicBean(c);
            Json.put(o, "content", c.intro);
            Json.put(o, "notice", c.notice);
            Json.put(o, "number", c.chapters.size());
            Json.put(o, "vote", c.vote);
            Json.put(o, "play", c.play);
            Json.put(o, "share_count", c.share_count);
            Json.put(o, "start_time", b.ago(c.start_days_ago));
            Json.put(o, "score_count", c.score_count);
            Json.put(o, "commmentCount", b.commentCount(c.comic_id));
            Json.put(o, "comment_count", b.commentCount(c.comic_id));
            return Reply.ok(o);
        });
        Backend.Handler count = r -> {
            Comic c = b.comic(r.param("comic_id"));
            if (c == null) {
                return Backend.bad("漫画不存在");
            }
            return Reply.ok(Json.obj("score", c.score, "vote", c.vote, "play", c.play, "score_count", c.score_count,
                    "share_count", c.share_count, "comment_count", b.commentCount(c.comic_id),
                    "read_count", c.read_count, "collection_count", c.collection_count,
                    "change_time", b.chapterTime(Backend.latest(c))));
        };
        b.route("comic", "comic/info/count/", count);
        b.route("comic", "detail/count/", count);
        b.route("comic", "chapter/", r -> {
            Comic c = b.comic(r.param("comic_id"));
            if (c == null) {
                return Backend.bad("漫画不存在");
            }
            Person viewer = b.viewer(r);
            List<Object> out = new ArrayList<>();
            for (Chapter ch : c.chapters) {
                out.add(chapterInfo(ch, viewer));
            }
            return Reply.ok(Json.arr(out));
        });
        b.route("comic", "user/info/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            Comic c = b.comic(r.param("comic_id"));
            if (c == null) {
                return Backend.bad("漫画不存在");
            }
            long[] score = b.scores.get(p.uid + "|" + c.comic_id);
            int[] act = b.activity.getOrDefault(c.comic_id, Map.of()).getOrDefault(p.uid, new int[2]);
            Long look = b.favourites.getOrDefault(p.uid, new LinkedHashMap<>()).get(c.comic_id);
            long value = score == null ? 0 : score[0];
            return Reply.ok(Json.obj("score_value", value, "scrore_value", value, "score_time", score == null ? 0 : score[1], "activity_value", act[0] * 10 + act[1],
                    "is_collection", look != null, "comic_look_time", look == null ? 0 : look,
                    "is_auto_buy", b.autoBuy.getOrDefault(p.uid, Set.of()).contains(c.comic_id),
                    "frequency", 86_400, "frequency_unit", "day"));
        });
        b.route("comic", "author/info/", r -> {
            Person a = b.people.get(r.param("author_id", ""));
            if (a == null || !a.is_author.equals("1")) {
                return Backend.bad("作者不存在");
            }
            List<Comic> list = filter(new ArrayList<>(b.comics.values()), c -> c.author_id.equals(a.uid));
            return Reply.ok(Json.obj("uid", a.uid, "title", a.username, "avatar", Backend.avatar(a),
                    "comic_list", Json.arr(b.comicBeans(list)), "comic_total", list.size(), "identity", a.identity));
        });
        b.route("comic", "rengine/related/", r -> {
            Comic c = b.comic(r.param("comic_id"));
            if (c == null) {
                return Backend.bad("漫画不存在");
            }
            Set<String> themes = new HashSet<>(Arrays.asList(c.theme_id.split(",")));
            List<Comic> related = filter(new ArrayList<>(b.comics.values()), o -> o != c
                    && Arrays.stream(o.theme_id.split(",")).anyMatch(themes::contains));
            for (Comic o : b.comics.values()) {
                if (o != c && !related.contains(o)) {
                    related.add(o);
                }
            }
            return list(related, r);
        });
    }

    // ---- reading -------------------------------------------------------------------------------

    private void reading() {
        b.route("comic", "chapter/content/", r -> {
            Chapter ch = chapterOf(r);
            if (ch == null) {
                return Backend.bad("章节不存在");
            }
            Person viewer = b.viewer(r);
            if (!b.canRead(ch, viewer)) {
                return viewer == null ? Reply.fail("102", "付费章节，请先登录")
                        : Reply.fail("403", "该章节需购买后阅读（" + Backend.priceFor(ch, viewer) + " 元宝）");
            }
            List<Object> pages = new ArrayList<>();
            for (int i = 1; i <= ch.pages; i++) {
                pages.add(Json.obj("page_id", pageId(ch, i), "image", pageImage(ch, i), "chapter_id", ch.chapter_id,
                        "comic_id", ch.comic.comic_id, "title", ch.title));
            }
            return Reply.ok(Json.arr(pages));
        });
        b.route("comic", "chapter/info/", r -> {
            Chapter ch = chapterOf(r);
            if (ch == null) {
                return Backend.bad("章节不存在");
            }
            Person viewer = b.viewer(r);
            return Reply.ok(Json.obj("title", ch.title, "num", ch.number, "price", Backend.priceFor(ch, viewer),
                    "is_vip", Backend.isVipChapter(ch), "status", b.canRead(ch, viewer), "platform", "0"));
        });
        b.route("comic", "chapter/size/", r -> {
            Comic c = b.comic(r.param("comic_id"));
            if (c == null) {
                return Backend.bad("漫画不存在");
            }
            List<Object> out = new ArrayList<>();
            for (Chapter ch : c.chapters) {
                out.add(Json.obj("chapter_id", ch.chapter_id, "size", chapterBytes(ch)));
            }
            return Reply.ok(Json.arr(out));
        });
        b.route("comic", "chapter/buy/add/", this::buyChapters);
        b.route("comic", "user/chapter/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            Comic c = b.comic(r.param("comic_id"));
            List<Object> out = new ArrayList<>();
            for (String id : b.bought.getOrDefault(p.uid, Set.of())) {
                Chapter ch = b.chapters.get(id);
                if (ch != null && (c == null || ch.comic == c)) {
                    out.add(Json.obj("chapter_id", id));
                }
            }
            return Reply.ok(Json.arr(out));
        });
        b.route("comic", "comic/autobuy/set/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            Comic c = b.comic(r.param("comic_id"));
            if (c == null) {
                return Backend.bad("漫画不存在");
            }
            Set<String> set = b.autoBuy.computeIfAbsent(p.uid, k -> new HashSet<>());
            if (r.param("auto_status", "0").equals("1")) {
                set.add(c.comic_id);
                return Reply.done("已开启自动购买");
            }
            set.remove(c.comic_id);
            return Reply.done("已关闭自动购买");
        });
        Backend.Handler coupons = r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            List<Object> mine = new ArrayList<>();
            for (String id : b.coupons.getOrDefault(p.uid, List.of())) {
                mine.add(Json.obj("coupon_id", id));
            }
            JsonObject page = Json.page(mine.size(), Backend.page(mine, r));
            Json.put(page, "comicId", r.param("comic_id"));
            return Reply.ok(page);
        };
        b.route("comic", "coupon/", coupons);
        b.route("member", "coupon/", coupons);
        b.route("comic", "chapter/exchange/add/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            Chapter ch = chapterOf(r);
            if (ch == null) {
                return Backend.bad("章节不存在");
            }
            if (!b.coupons.getOrDefault(p.uid, new ArrayList<>()).remove(r.param("coupon_id", ""))) {
                return Reply.fail("403", "没有可用的阅读券");
            }
            b.bought.computeIfAbsent(p.uid, k -> new HashSet<>()).add(ch.chapter_id);
            b.log(p.uid, "coupon", "使用阅读券", ch.title, -1, ch.comic.title, "2");
            return Reply.done("已用阅读券解锁本章");
        });
        b.route("comic", "chapter/read/add/", r -> {
            Chapter ch = chapterOf(r);
            if (ch == null) {
                return Backend.bad("章节不存在");
            }
            ch.read_count++;
            ch.comic.read_count++;
            Person p = b.signedIn(r);
            if (p != null) {
                SocialRoutes.remember(b, p.uid, ch.comic.comic_id, ch.chapter_id, pageId(ch, 1), Backend.now());
                b.did(p.uid, "read");
            }
            return Reply.done("ok");
        });
        // the read statistics RecordClient reports (its own host): answered, nothing kept beyond the request log
        b.route("logs.readstats.example", "api/comic/click", r -> Reply.done("ok"));
        b.route("logs.readstats.example", "api/comic/read", r -> Reply.done("ok"));
        b.route("comic", "/user/comic/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            Map<Comic, List<Chapter>> byComic = new LinkedHashMap<>();
            for (String id : b.bought.getOrDefault(p.uid, Set.of())) {
                Chapter ch = b.chapters.get(id);
                if (ch != null) {
                    byComic.computeIfAbsent(ch.comic, k -> new ArrayList<>()).add(ch);
                }
            }
            List<Object> out = new ArrayList<>();
            for (Map.Entry<Comic, List<Chapter>> e : byComic.entrySet()) {
                Comic c = e.getKey();
                Chapter last = e.getValue().stream().max(Comparator.comparingInt(ch -> ch.number)).orElseThrow();
                Person author = b.author(c);
                out.add(Json.obj("comic_id", c.comic_id, "title", c.title, "cover", Backend.cover(c),
                        "chapter_id", last.chapter_id, "chapter_title", last.title, "chapter_count", e.getValue().size(),
                        "auto_status", b.autoBuy.getOrDefault(p.uid, Set.of()).contains(c.comic_id),
                        "author_title", author == null ? "" : author.username));
            }
            return Reply.ok(Json.page(out.size(), Backend.page(out, r)));
        });
    }

    /** chapter/buy/add/: chapter_id may list several ids (comma separated); gold pays for all. */
    private Reply buyChapters(Request r) {
        Person p = b.signedIn(r);
        if (p == null) {
            return Backend.needLogin();
        }
        Comic c = b.comic(r.param("comic_id"));
        if (c == null) {
            return Backend.bad("漫画不存在");
        }
        List<Chapter> wanted = new ArrayList<>();
        for (String id : r.param("chapter_id", "").split(",")) {
            Chapter ch = b.chapters.get(id.trim());
            if (ch == null || ch.comic != c) {
                return Backend.bad("章节不存在: " + id);
            }
            wanted.add(ch);
        }
        Set<String> mine = b.bought.computeIfAbsent(p.uid, k -> new HashSet<>());
        List<Chapter> toBuy = filter(wanted, ch -> !mine.contains(ch.chapter_id) && Backend.priceFor(ch, p) > 0);
        if (toBuy.isEmpty()) {
            boolean allBought = wanted.stream().allMatch(ch -> mine.contains(ch.chapter_id));
            return allBought ? Reply.fail("201", "已购买") : Backend.bad("该章节免费，无需购买");
        }
        int total = toBuy.stream().mapToInt(ch -> Backend.priceFor(ch, p)).sum();
        if (p.gold < total) {
            return Reply.fail("403", "元宝不足：需要 " + total + " 元宝，余额 " + p.gold + " 元宝");
        }
        p.gold -= total;
        for (Chapter ch : toBuy) {
            mine.add(ch.chapter_id);
            b.log(p.uid, "gold", "购买章节", ch.title, -Backend.priceFor(ch, p), c.title, "2");
        }
        if (r.param("is_auto", "0").equals("1")) {
            b.autoBuy.computeIfAbsent(p.uid, k -> new HashSet<>()).add(c.comic_id);
        }
        return Reply.done("购买成功，消费 " + total + " 元宝");
    }

    private Chapter chapterOf(Request r) {
        Chapter ch = b.chapters.get(r.param("chapter_id", ""));
        String comicId = r.param("comic_id");
        return ch == null || comicId != null && !comicId.equals(ch.comic.comic_id) ? null : ch;
    }

    private JsonObject chapterInfo(Chapter ch, Person viewer) {
        long size = chapterBytes(ch);
        boolean bought = viewer != null && b.bought.getOrDefault(viewer.uid, Set.of()).contains(ch.chapter_id);
        return Json.obj("chapter_id", ch.chapter_id, "number", ch.number, "sort", ch.number, "title", ch.title,
                "title_alias", String.valueOf(ch.number), "is_vip", Backend.isVipChapter(ch), "price", ch.price,
                "read_count", ch.read_count, "start_time", b.chapterTime(ch), "change_time", b.chapterTime(ch),
                "is_theater", "0", "buy_status", bought, "cover", Backend.IMG + "wide-" + ch.chapter_id + ".png",
                "width_800", size, "width_1000", size, "width_1200", size);
    }

    static String pageId(Chapter ch, int n) {
        return ch.chapter_id + String.format("%02d", n);
    }

    private static String pageImage(Chapter ch, int n) {
        return Backend.IMG + "page-" + ch.chapter_id + "-" + n + ".png";
    }

    private static long chapterBytes(Chapter ch) {
        long total = 0;
        for (int i = 1; i <= ch.pages; i++) {
            total += Images.forName("page-" + ch.chapter_id + "-" + i).length;
        }
        return total;
    }

    // ---- list helpers --------------------------------------------------------------------------

    private Reply list(List<Comic> all, Request r) {
        return Reply.ok(comicPage(all, r));
    }

    /** {"count": all, "list": [one page of ComicBeans]}. */
    private JsonObject comicPage(List<Comic> all, Request r) {
        return Json.page(all.size(), b.comicBeans(Backend.page(all, r)));
    }

    /** gender 1 = boys, 2 = girls, 0 or absent = everyone. */
    private static List<Comic> byGender(List<Comic> list, Request r) {
        String gender = r.param("gender", "0");
        return gender.equals("0") ? list : filter(list, c -> c.gender.equals(gender));
    }

    static <T> List<T> filter(List<T> list, Predicate<T> keep) {
        List<T> out = new ArrayList<>();
        for (T t : list) {
            if (keep.test(t)) {
                out.add(t);
            }
        }
        return out;
    }
}
