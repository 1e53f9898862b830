// Stand-in for the app's backend, which can't be had: its data, its rules and what it keeps of what is posted.
package com.solmetec.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solmetec.standin.Data.Chapter;
import com.solmetec.standin.Data.Comic;
import com.solmetec.standin.Data.Comment;
import com.solmetec.standin.Data.DataSet;
import com.solmetec.standin.Data.Feedback;
import com.solmetec.standin.Data.HistoryEntry;
import com.solmetec.standin.Data.Order;
import com.solmetec.standin.Data.Person;
import com.solmetec.standin.Data.Record;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in backend's data (loaded from resources/standin/data.json) and rules. Requests are
 * routed by (host, path): the host is the first label of *.comicapp.example ("comic", "member",
 * "comment", ...) or the whole host name for the app's other absolute URLs. Everything posted is
 * kept in memory until {@link #reset()}. Balances and payment state change only through the
 * test hooks below.
 */
public final class Backend {
    static final String IMG = "https://static.comicapp.example/img/";
    private static final long DAY = 86_400;

    /** A request as the stand-in saw it. */
    public record Seen(String method, String host, String path, Map<String, String> params) {
    }

    interface Handler {
        Reply handle(Request r);
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final List<Seen> seen = new ArrayList<>();
    private final List<String> unknown = new ArrayList<>();
    private int nextId = 1001;

    // ---- the data set and everything posted; package-private for the route classes -------------
    long base;
    DataSet data;
    final Map<String, Comic> comics = new LinkedHashMap<>();
    final Map<String, Chapter> chapters = new HashMap<>();
    final Map<String, Person> people = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, String> deviceUid = new HashMap<>();
    String lastLoginUid;
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, LinkedHashMap<String, Long>> favourites = new HashMap<>();
    /** Redeem codes a test added: code -> what it grants, as an order ("PAID" once redeemed). */
    final Map<String, Order> redeemCodes = new HashMap<>();
    /** uid -> ids of the reading coupons the account holds. */
    final Map<String, List<String>> coupons = new HashMap<>();
    final Map<String, List<HistoryEntry>> history = new HashMap<>();
    final Map<String, Set<String>> bought = new HashMap<>();
    final Map<String, Set<String>> autoBuy = new HashMap<>();
    /** "uid|comicId" -> {score 0-100, time}. */
    final Map<String, long[]> scores = new HashMap<>();
    /** comicId -> uid -> {tickets voted, gold given in gifts}. */
    final Map<String, Map<String, int[]>> activity = new HashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    /** uid -> "gold" | "ticket" | "vip" | "coupon" -> records, newest first. */
    final Map<String, Map<String, List<Record>>> logs = new HashMap<>();
    /** "follower>followed". */
    final Set<String> follows = new LinkedHashSet<>();
    final List<Data.Message> messages = new ArrayList<>();
    final List<Feedback> feedback = new ArrayList<>();
    final Map<String, Data.Book> books = new LinkedHashMap<>();
    final Map<String, Set<String>> articleLikes = new HashMap<>();
    final Map<String, Integer> articleSeedLikes = new HashMap<>();
    /** "comic|chapter|page" -> danmaku. */
    final Map<String, List<Data.Talk>> talks = new HashMap<>();
    final Map<String, Integer> keywords = new LinkedHashMap<>();
    /** uid -> action ("sign", "comment", "read", ...) -> dates done. */
    final Map<String, Map<String, Set<String>>> actions = new HashMap<>();

    private Backend() {
        CatalogueRoutes.register(this);
        AccountRoutes.register(this);
        SocialRoutes.register(this);
        BookListRoutes.register(this);
    }

    static Backend load() {
        Backend b = new Backend();
        b.reset();
        return b;
    }

    // ---- test hooks: the only way to change balances or payment state --------------------------

    /** Adds gold to an account (a test's own top-up). */
    public synchronized void creditGold(String uid, int amount) {
        Person p = account(uid);
        p.gold += amount;
        log(uid, "gold", "充值", "测试充值", amount, "", "1");
    }

    /** Adds monthly tickets to an account. */
    public synchronized void creditTickets(String uid, int n) {
        Person p = account(uid);
        p.tickets += n;
        log(uid, "ticket", "获得月票", "测试发放", n, "", "1");
    }

    /** Adds a redeem code that grants once VIP months, gold or tickets (kind "vip", "gold" or "ticket"). */
    public synchronized void addRedeemCode(String code, String kind, int amount) {
        Order o = new Order();
        o.id = code;
        o.kind = kind;
        o.amount = amount;
        o.payType = "";
        redeemCodes.put(code, o);
    }

    /** Adds reading coupons to an account. */
    public synchronized void creditCoupons(String uid, int n) {
        account(uid);
        for (int i = 0; i < n; i++) {
            coupons.computeIfAbsent(uid, k -> new ArrayList<>()).add(newId("coupon"));
        }
        log(uid, "coupon", "获得阅读券", "测试发放", n, "", "1");
    }

    /** Marks an order paid and delivers what it bought (VIP months, gold or tickets). */
    public synchronized void markOrderPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        if (!o.status.equals("PAID")) {
            AccountRoutes.deliver(this, o);
        }
    }

    /** Puts a newer release of the app on the stand-in; version/info/v1/ offers it to older versions. */
    public synchronized void releaseVersion(String version, String description) {
        data.version = Json.obj("version", version, "download_link",
                "https://static.comicapp.example/app/mkzhd-" + version + ".apk", "description", description);
    }

    /** Puts back the shipped data set and forgets everything posted, sessions included. */
    public synchronized void reset() {
        DataSet d = readDataSet();
        base = now();
        data = d;
        for (Map<?, ?> m : List.of(comics, chapters, people, sessions, deviceUid, smsCodes, favourites, history,
                bought, autoBuy, redeemCodes, coupons, scores, activity, comments, orders, logs, books, articleLikes,
                articleSeedLikes, talks, keywords, actions)) {
            m.clear();
        }
        follows.clear();
        messages.clear();
        feedback.clear();
        seen.clear();
        unknown.clear();
        lastLoginUid = null;
        Seeding.apply(this, d);
    }

    // ---- read accessors for tests --------------------------------------------------------------

    /** The uid of the account with this mobile number, or null. */
    public synchronized String uidOf(String mobile) {
        for (Person p : people.values()) {
            if (mobile.equals(p.mobile)) {
                return p.uid;
            }
        }
        return null;
    }

    public synchronized int gold(String uid) {
        return account(uid).gold;
    }

    public synchronized int tickets(String uid) {
        return account(uid).tickets;
    }

    public synchronized int coupons(String uid) {
        return coupons.getOrDefault(uid, List.of()).size();
    }

    public synchronized boolean isVip(String uid) {
        return vip(account(uid));
    }

    /** The last SMS code sent to this mobile (register, forgot or bind), or null. */
    public synchronized String smsCode(String mobile) {
        for (String kind : List.of("register", "forgot", "bind")) {
            String code = smsCodes.get(kind + ":" + mobile);
            if (code != null) {
                return code;
            }
        }
        return null;
    }

    /** Comic ids the account has favourited, newest first. */
    public synchronized List<String> favourites(String uid) {
        List<String> ids = new ArrayList<>(favourites.getOrDefault(uid, new LinkedHashMap<>()).keySet());
        Collections.reverse(ids);
        return ids;
    }

    /** Comic ids in the account's reading history, most recent first. */
    public synchronized List<String> history(String uid) {
        List<String> ids = new ArrayList<>();
        for (HistoryEntry e : history.getOrDefault(uid, List.of())) {
            ids.add(e.comicId);
        }
        return ids;
    }

    /** Texts of the comic's top-level comments, newest first. */
    public synchronized List<String> comments(String comicId) {
        List<String> texts = new ArrayList<>();
        for (Comment c : commentsOf(comicId, "")) {
            texts.add(c.content);
        }
        return texts;
    }

    /** Texts of the replies to a comment, oldest first. */
    public synchronized List<String> replies(String commentId) {
        List<String> texts = new ArrayList<>();
        Comment c = comments.get(commentId);
        if (c != null) {
            for (Comment r : c.replies) {
                texts.add(r.content);
            }
        }
        return texts;
    }

    /** Whether the account likes this comment (or reply), or this discover article. */
    public synchronized boolean liked(String uid, String id) {
        Comment c = comments.get(id);
        return c != null ? c.likedBy.contains(uid) : articleLikes.getOrDefault(uid, Set.of()).contains(id);
    }

    /** Chapter ids the account has bought. */
    public synchronized Set<String> bought(String uid) {
        return Set.copyOf(bought.getOrDefault(uid, Set.of()));
    }

    /** Monthly tickets voted for the comic, all accounts together. */
    public synchronized int votes(String comicId) {
        return comics.get(comicId).vote;
    }

    /** Uids the account follows. */
    public synchronized List<String> following(String uid) {
        List<String> out = new ArrayList<>();
        for (String f : follows) {
            if (f.startsWith(uid + ">")) {
                out.add(f.substring(uid.length() + 1));
            }
        }
        return out;
    }

    /** The fields of the last feedback posted (feedback/add or feedback/guest_add), or null. */
    public synchronized Map<String, String> lastFeedback() {
        return feedback.isEmpty() ? null : Map.copyOf(feedback.get(feedback.size() - 1).fields);
    }

    /** Status ("UNPAID" or "PAID") of an order, or null. */
    public synchronized String orderStatus(String orderId) {
        Order o = orders.get(orderId);
        return o == null ? null : o.status;
    }

    /** The id of the newest order, or null. */
    public synchronized String lastOrderId() {
        String last = null;
        for (String id : orders.keySet()) {
            last = id;
        }
        return last;
    }

    /** The last request served, or null. */
    public synchronized Seen lastRequest() {
        return seen.isEmpty() ? null : seen.get(seen.size() - 1);
    }

    /** The requests served since the last reset (at most the last 1000). */
    public synchronized List<Seen> requests() {
        return List.copyOf(seen);
    }

    /** "host path" of every request no route knew, since the last reset. */
    public synchronized List<String> unknownRequests() {
        return List.copyOf(unknown);
    }

    // ---- dispatch ------------------------------------------------------------------------------

    synchronized Reply handle(Request r) {
        seen.add(new Seen(r.method, r.host, r.path, r.params()));
        if (seen.size() > 1000) {
            seen.remove(0);
        }
        String device = r.headers.get("device-udid");
        Person signed = signedIn(r);
        if (device != null && signed != null) {
            deviceUid.put(device, signed.uid);
        }
        String path = r.path;
        int bang = path.indexOf('!');
        String plainPath = bang < 0 ? path : path.substring(0, bang);
        if (isImageHost(r.host) && plainPath.matches(".*\\.(png|jpg|jpeg|gif|webp)$")) {
            String name = plainPath.substring(plainPath.lastIndexOf('/') + 1);
            return Reply.png(Images.forName(name.replaceFirst("\\.[a-z]+$", "")));
        }
        Handler h = routes.get(key(group(r.host), path));
        if (h == null) {
            unknown.add(r.host + " " + r.path);
            System.err.println("stand-in backend: no route for " + r.method + " " + r.host + r.path);
            return Reply.envelope(404, "404", "stand-in backend has no " + r.method + " " + r.host + r.path, null);
        }
        try {
            return h.handle(r);
        } catch (RuntimeException e) {
            System.err.println("stand-in backend: " + r.method + " " + r.host + r.path + " failed: " + e);
            return Reply.envelope(500, "500", "stand-in backend failed: " + e, null);
        }
    }

    void route(String group, String path, Handler h) {
        String k = key(group, path);
        if (routes.put(k, h) != null) {
            throw new IllegalStateException("route twice: " + k);
        }
    }

    private static String key(String group, String path) {
        String p = path.replaceAll("^/+", "").replaceAll("/+$", "");
        return group + " " + p;
    }

    /** "comic" for comic.comicapp.example; other hosts stay whole. */
    static String group(String host) {
        String h = host.toLowerCase(Locale.ROOT);
        if (h.endsWith(".comicapp.example")) {
            return h.substring(0, h.length() - ".comicapp.example".length());
        }
        return h;
    }

    private static boolean isImageHost(String host) {
        return host.equals("static.comicapp.example") || host.equals("static.example") || host.equals("images.example");
    }

    // ---- helpers shared by the route classes ---------------------------------------------------

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    long ago(int days) {
        return base - days * DAY;
    }

    String newId(String prefix) {
        return prefix + (nextId++);
    }

    static String today() {
        return LocalDate.now().toString();
    }

    Person account(String uid) {
        Person p = people.get(uid);
        if (p == null || p.mobile == null) {
            throw new IllegalArgumentException("no account " + uid);
        }
        return p;
    }

    /** The account a signed call comes from: its uid and sign must match a login's answer. */
    Person signedIn(Request r) {
        String uid = r.param("uid");
        String sign = r.param("sign");
        if (uid == null || sign == null || !uid.equals(sessions.get(sign))) {
            return null;
        }
        return people.get(uid);
    }

    /**
     * Who is looking, for calls the app sends without uid/sign (chapter content and status,
     * chapter lists, person pages): the signed caller if signed, else the account last seen
     * signed from the same device-udid header, else the account that logged in last.
     */
    Person viewer(Request r) {
        Person p = signedIn(r);
        if (p != null) {
            return p;
        }
        String device = r.headers.get("device-udid");
        String uid = device == null ? null : deviceUid.get(device);
        if (uid == null) {
            uid = lastLoginUid;
        }
        return uid == null || !sessions.containsValue(uid) ? null : people.get(uid);
    }

    static Reply needLogin() {
        return Reply.fail("401", "请先登录（uid/sign 无效）");
    }

    static Reply bad(String message) {
        return Reply.fail("400", message);
    }

    static boolean vip(Person p) {
        return p != null && p.vip_end > now();
    }

    Comic comic(String id) {
        return id == null ? null : comics.get(id);
    }

    /** One page of a list, by page_num (1-based) and page_size. */
    static <T> List<T> page(List<T> all, Request r) {
        int size = Math.max(1, r.intParam("page_size", 20));
        int num = Math.max(1, r.intParam("page_num", 1));
        int from = (num - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    void log(String uid, String kind, String title, String subTitle, int amount, String comicTitle, String type) {
        Record rec = new Record();
        rec.id = newId("r");
        rec.title = title;
        rec.subTitle = subTitle;
        rec.amount = amount;
        rec.comicTitle = comicTitle;
        rec.type = type;
        rec.time = now();
        logs.computeIfAbsent(uid, k -> new HashMap<>()).computeIfAbsent(kind, k -> new ArrayList<>()).add(0, rec);
    }

    void did(String uid, String action) {
        actions.computeIfAbsent(uid, k -> new HashMap<>()).computeIfAbsent(action, k -> new LinkedHashSet<>()).add(today());
    }

    boolean didToday(String uid, String action) {
        return actions.getOrDefault(uid, Map.of()).getOrDefault(action, Set.of()).contains(today());
    }

    boolean didEver(String uid, String action) {
        return !actions.getOrDefault(uid, Map.of()).getOrDefault(action, Set.of()).isEmpty();
    }

    /** What a chapter costs this reader, the app's rule: VIPs read VIP chapters free, others at 80%. */
    static int priceFor(Chapter ch, Person reader) {
        if (ch.price <= 0) {
            return 0;
        }
        if (vip(reader)) {
            return isVipChapter(ch) ? 0 : (int) Math.ceil(0.8 * ch.price);
        }
        return ch.price;
    }

    /** A paid chapter of a VIP comic is a "VIP chapter" (is_vip 1): free for VIP members. */
    static boolean isVipChapter(Chapter ch) {
        return ch.price > 0 && ch.comic.is_vip.equals("1");
    }

    boolean canRead(Chapter ch, Person reader) {
        return priceFor(ch, reader) == 0
                || reader != null && bought.getOrDefault(reader.uid, Set.of()).contains(ch.chapter_id);
    }

    List<Comment> commentsOf(String target, String type) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.parent == null && c.target.equals(target) && c.type.equals(type)) {
                list.add(c);
            }
        }
        list.sort((a, b) -> a.stick.equals(b.stick) ? Long.compare(b.time, a.time) : b.stick.compareTo(a.stick));
        return list;
    }

    int commentCount(String comicId) {
        int n = 0;
        for (Comment c : comments.values()) {
            if (c.parent == null && c.target.equals(comicId) && c.type.isEmpty()) {
                n++;
            }
        }
        return n;
    }

    void message(String toUid, String type, Map<String, String> content) {
        Data.Message m = new Data.Message();
        m.id = newId("m");
        m.toUid = toUid;
        m.type = type;
        m.content = content;
        m.time = now();
        messages.add(m);
    }

    // ---- JSON shapes shared by several routes --------------------------------------------------

    static String cover(Comic c) {
        return IMG + "cover-" + c.comic_id + ".png";
    }

    Person author(Comic c) {
        return people.get(c.author_id);
    }

    static Chapter latest(Comic c) {
        return c.chapters.get(c.chapters.size() - 1);
    }

    long chapterTime(Chapter ch) {
        return ago(ch.days_ago);
    }

    /** A comic as the app's ComicBean reads it. */
    JsonObject comicBean(Comic c) {
        Chapter last = latest(c);
        int maxPrice = 0;
        for (Chapter ch : c.chapters) {
            maxPrice = Math.max(maxPrice, ch.price);
        }
        Person author = author(c);
        return Json.obj("comic_id", c.comic_id, "title", c.title, "cover", cover(c),
                "cover_lateral", IMG + "wide-" + c.comic_id + ".png", "recom_cover", IMG + "wide-" + c.comic_id + ".png",
                "description", c.intro, "feature", c.feature, "author_id", c.author_id,
                "author_title", author == null ? "" : author.username, "chapter_num", c.chapters.size(),
                "latest_chapter_title", last.title, "latest_chapter_id", last.chapter_id, "price", maxPrice,
                "read_count", c.read_count, "amount", c.vote, "frequency", c.notice,
                "collection_count", c.collection_count, "theme_id", c.theme_id, "status", "1", "finish", c.finish,
                "is_vip", c.is_vip, "copyright", c.copyright, "gender", c.gender, "score", c.score,
                "change_time", chapterTime(last), "latest_start_time", chapterTime(last));
    }

    List<JsonObject> comicBeans(List<Comic> list) {
        List<JsonObject> out = new ArrayList<>();
        for (Comic c : list) {
            out.add(comicBean(c));
        }
        return out;
    }

    List<Comic> comicsById(List<String> ids) {
        List<Comic> out = new ArrayList<>();
        for (String id : ids) {
            Comic c = comics.get(id);
            if (c != null) {
                out.add(c);
            }
        }
        return out;
    }

    /** A user as lists of people (fans, comment authors) show them. */
    JsonObject personBean(Person p, Person viewer) {
        return Json.obj("uid", p.uid, "username", p.username, "avatar", avatar(p), "sex", p.sex,
                "birthday", p.birthday, "is_vip", vip(p), "identify", p.identity, "is_author", p.is_author,
                "city_name", p.cityname, "fans_count", fansOf(p.uid).size(),
                "is_follow", viewer != null && follows.contains(viewer.uid + ">" + p.uid),
                "is_fans", viewer != null && follows.contains(p.uid + ">" + viewer.uid));
    }

    static String avatar(Person p) {
        return p.avatar != null && !p.avatar.isEmpty() ? p.avatar : IMG + "avatar-" + p.uid + ".png";
    }

    List<String> fansOf(String uid) {
        List<String> out = new ArrayList<>();
        for (String f : follows) {
            if (f.endsWith(">" + uid)) {
                out.add(f.substring(0, f.indexOf('>')));
            }
        }
        return out;
    }

    // ---- loading -------------------------------------------------------------------------------

    private static DataSet readDataSet() {
        InputStream in = Backend.class.getResourceAsStream("/standin/data.json");
        if (in == null) {
            throw new IllegalStateException("standin/data.json is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, DataSet.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
