// Stand-in for the app's backend, which can't be had: the shape of its shipped data set and of what it keeps in memory.
package com.solmetec.standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Types read by Gson from resources/standin/data.json (field names are the file's keys) plus the
 * records the stand-in keeps for what is posted. All times are seconds since the epoch; the data
 * file gives them as "days ago" so the set never goes stale.
 */
final class Data {
    private Data() {
    }

    static final class DataSet {
        List<Theme> themes = new ArrayList<>();
        List<Person> authors = new ArrayList<>();
        List<Comic> comics = new ArrayList<>();
        Map<String, List<String>> ranks = new LinkedHashMap<>();
        Map<String, List<String>> recommend = new LinkedHashMap<>();
        Map<String, List<String>> weekly = new LinkedHashMap<>();
        List<Person> users = new ArrayList<>();
        List<SeedComment> comments = new ArrayList<>();
        Map<String, List<Advert>> adverts = new LinkedHashMap<>();
        JsonObject start_advert;
        List<VipPlan> vip_plans = new ArrayList<>();
        List<Gift> gifts = new ArrayList<>();
        int ticket_price_gold = 100;
        List<JsonObject> cities = new ArrayList<>();
        List<SeedBook> books = new ArrayList<>();
        List<Task> daily_tasks = new ArrayList<>();
        List<Task> novice_tasks = new ArrayList<>();
        List<SeedMessage> messages = new ArrayList<>();
        Seed seed = new Seed();
        JsonObject faces;
        JsonObject version;
    }

    static final class Theme {
        String id;
        String title;
    }

    /** A user account or an author (authors have no mobile/password and cannot log in). */
    static final class Person {
        String uid;
        String mobile;
        String password;
        String username;
        String nickname;
        String avatar;
        String sex = "0";
        String birthday = "0";
        String citycode = "0";
        String cityname = "";
        String identity = "0";
        String is_author = "0";
        int gold;
        int tickets;
        long vip_end;
        boolean paid_vip_before;
        boolean name_changed;
        /** Young (teen) mode: the guardian password (null until set) and whether the mode is on. */
        String young_password;
        boolean young_open;
    }

    static final class Comic {
        String comic_id;
        String title;
        String author_id;
        String theme_id;
        /** 1 = boys, 2 = girls (the app's gender/audience switch). */
        String gender;
        /** 1 = serialising, 2 = finished. */
        String finish;
        String is_vip = "0";
        int copyright;
        String feature;
        String intro;
        String notice;
        /** 0-100, shown by the app divided by 10. */
        int score;
        int score_count;
        int read_count;
        int collection_count;
        int vote;
        int play;
        int share_count;
        int start_days_ago;
        List<Chapter> chapters = new ArrayList<>();
    }

    static final class Chapter {
        String chapter_id;
        String title;
        /** Gold to unlock; 0 = free. */
        int price;
        int pages = 3;
        int days_ago;
        int read_count;
        transient Comic comic;
        transient int number;
    }

    static final class SeedComment {
        String comment_id;
        String comic_id;
        /** For article ("find") comments: the article id and type 201 instead of comic_id. */
        String object_id;
        String type;
        String uid;
        String content;
        int like_count;
        int days_ago;
        String is_stick = "0";
        List<SeedComment> replies = new ArrayList<>();
    }

    static final class Advert {
        String title;
        String image;
        String link;
        String gender = "0";
    }

    static final class VipPlan {
        String id;
        String title;
        /** Hundredths of a yuan; paying with gold costs the same number of gold. */
        int price;
        int original_price;
        /** Months. */
        int number;
        String is_recom = "0";
        String recom_remark = "";
        int sales_type;
        String sales_remark = "";
    }

    static final class Gift {
        String id;
        String title;
        int price;
        String intro = "";
        String remark = "";
    }

    static final class SeedBook {
        String book_id;
        String title;
        String intro;
        String reason = "";
        String author_uid;
        List<String> comics = new ArrayList<>();
        int days_ago;
    }

    static final class Task {
        int task_id;
        String title;
        String award;
    }

    static final class SeedMessage {
        String to_uid;
        String type;
        Map<String, String> content = new LinkedHashMap<>();
        int days_ago;
        boolean read;
    }

    static final class Seed {
        /** uid -> comic ids; these favourites count as last looked at look_days_ago days ago. */
        Map<String, List<String>> favourites = new LinkedHashMap<>();
        int look_days_ago = 30;
        /** uid -> [comic_id, chapter_id] pairs, most recent first. */
        Map<String, List<List<String>>> history = new LinkedHashMap<>();
        /** [follower, followed] pairs. */
        List<List<String>> follows = new ArrayList<>();
        /** uid -> chapter ids bought. */
        Map<String, List<String>> bought = new LinkedHashMap<>();
        /** article id -> like count. */
        Map<String, Integer> article_likes = new LinkedHashMap<>();
        /** comic id -> uid -> [tickets voted, gold given as gifts]. */
        Map<String, Map<String, List<Integer>>> activity = new LinkedHashMap<>();
    }

    // ---- records of what is posted -------------------------------------------------------------

    static final class Comment {
        String id;
        /** Comic id, or the article id for article comments. */
        String target;
        /** "" for comic comments, else the article comment type (e.g. "201"). */
        String type;
        String uid;
        String content;
        String image = "";
        long time;
        String stick = "0";
        int seedLikes;
        final Set<String> likedBy = new LinkedHashSet<>();
        final List<Comment> replies = new ArrayList<>();
        /** For a reply: the comment it answers. */
        Comment parent;

        int likes() {
            return seedLikes + likedBy.size();
        }
    }

    static final class HistoryEntry {
        String comicId;
        String chapterId;
        String pageId;
        long time;
    }

    static final class Order {
        String id;
        String uid;
        /** "vip", "gold" or "ticket". */
        String kind;
        String payType;
        /** Months of VIP, gold to add, or tickets to add. */
        int amount;
        int fee;
        String status = "UNPAID";
        long time;
    }

    /** One line of a wallet record list (gold/logs, ticket/logs, vip/logs, coupon/logs). */
    static final class Record {
        String id;
        String title;
        String subTitle;
        int amount;
        String comicTitle = "";
        String type;
        long time;
    }

    static final class Book {
        String id;
        String title;
        String cover;
        String intro;
        String reason;
        String authorUid;
        /** 0 = private, 1 = shared. */
        int status;
        long updated;
        final List<String> comics = new ArrayList<>();
        final Set<String> collectors = new LinkedHashSet<>();
    }

    static final class Message {
        String id;
        String toUid;
        String type;
        Map<String, String> content;
        long time;
        long readTime;
    }

    static final class Feedback {
        String id;
        String uid;
        Map<String, String> fields;
        long time;
    }

    static final class Talk {
        String uid;
        String content;
        int x;
        int y;
        long time;
    }
}
