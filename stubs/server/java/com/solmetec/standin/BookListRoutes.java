// Stand-in for the app's backend, which can't be had: book lists (browse, create, curate, collect, share).
package com.solmetec.standin;

import com.google.gson.JsonObject;
import com.solmetec.standin.Data.Book;
import com.solmetec.standin.Data.Comic;
import com.solmetec.standin.Data.Person;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Routes of the book host. A new list is private until share/commit/; only its author edits it. */
final class BookListRoutes {
    private final Backend b;

    private BookListRoutes(Backend b) {
        this.b = b;
    }

    static void register(Backend b) {
        new BookListRoutes(b).register();
    }

    private void register() {
        b.route("book", "book/", r -> {
            List<Book> shared = CatalogueRoutes.filter(new ArrayList<>(b.books.values()), k -> k.status == 1);
            if (r.param("order", "1").equals("2")) {
                shared.sort(Comparator.comparingInt((Book k) -> k.collectors.size()).reversed());
            } else {
                shared.sort(Comparator.comparingLong((Book k) -> k.updated).reversed());
            }
            return bookList(shared, r);
        });
        b.route("book", "book/info/", r -> {
            Book book = b.books.get(r.param("book_id", ""));
            return book == null || book.status != 1 && !owner(book, b.viewer(r)) ? Backend.bad("书单不存在")
                    : Reply.ok(bookBean(book, b.viewer(r)));
        });
        b.route("book", "user/info/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            Book book = b.books.get(r.param("book_id", ""));
            return book == null ? Backend.bad("书单不存在") : Reply.ok(bookBean(book, p));
        });
        b.route("book", "book/create/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            String title = r.param("title", "").trim();
            if (title.isEmpty()) {
                return Backend.bad("书单标题不能为空");
            }
            Book book = new Book();
            book.id = b.newId("b");
            book.title = title;
            book.cover = r.param("cover", Backend.IMG + "book-" + book.id + ".png");
            book.intro = r.param("intro", "");
            book.reason = "";
            book.authorUid = p.uid;
            book.updated = Backend.now();
            b.books.put(book.id, book);
            return Reply.ok("创建成功", Json.obj("id", book.id, "book_id", book.id));
        });
        b.route("book", "book/delete/", r -> ownBook(r, (p, book) -> {
            b.books.remove(book.id);
            return Reply.done("已删除");
        }));
        b.route("book", "comic/", r -> {
            Book book = b.books.get(r.param("book_id", ""));
            return book == null || book.status != 1 && !owner(book, b.viewer(r)) ? Backend.bad("书单不存在")
                    : bookComics(book, r);
        });
        b.route("book", "user/comic/", r -> ownBook(r, (p, book) -> bookComics(book, r)));
        b.route("book", "comic/add/", r -> ownBook(r, (p, book) -> {
            // The app sends one id or several joined by commas.
            List<Comic> comics = new ArrayList<>();
            for (String id : r.param("comic_id", "").split(",")) {
                Comic c = b.comic(id.trim());
                if (c == null) {
                    return Backend.bad("漫画不存在");
                }
                if (book.comics.contains(c.comic_id)) {
                    return Backend.bad("书单里已有这部漫画");
                }
                comics.add(c);
            }
            for (Comic c : comics) {
                book.comics.add(c.comic_id);
            }
            book.updated = Backend.now();
            return Reply.done("已加入书单");
        }));
        b.route("book", "comic/delete/", r -> ownBook(r, (p, book) -> {
            for (String id : r.param("comic_id", "").split(",")) {
                book.comics.remove(id.trim());
            }
            book.updated = Backend.now();
            return Reply.done("已移出书单");
        }));
        b.route("book", "user/create/", r -> {
            Person p = b.signedIn(r);
            return p == null ? Backend.needLogin()
                    : bookList(CatalogueRoutes.filter(new ArrayList<>(b.books.values()), k -> k.authorUid.equals(p.uid)), r);
        });
        b.route("book", "user/collection/", r -> {
            Person p = b.signedIn(r);
            return p == null ? Backend.needLogin()
                    : bookList(CatalogueRoutes.filter(new ArrayList<>(b.books.values()),
                            k -> k.collectors.contains(p.uid)), r);
        });
        b.route("book", "collection/add/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            Book book = b.books.get(r.param("book_id", ""));
            if (book == null || book.status != 1) {
                return Backend.bad("书单不存在");
            }
            book.collectors.add(p.uid);
            return Reply.done("收藏成功");
        });
        b.route("book", "collection/cancel/", r -> {
            Person p = b.signedIn(r);
            if (p == null) {
                return Backend.needLogin();
            }
            Book book = b.books.get(r.param("book_id", ""));
            return book != null && book.collectors.remove(p.uid) ? Reply.done("已取消收藏")
                    : Backend.bad("没有收藏这个书单");
        });
        b.route("book", "share/commit/", r -> ownBook(r, (p, book) -> {
            book.status = 1;
            book.updated = Backend.now();
            return Reply.done("已公开");
        }));
        b.route("book", "share/cancel/", r -> ownBook(r, (p, book) -> {
            book.status = 0;
            return Reply.done("已取消公开");
        }));
    }

    private interface BookAction {
        Reply apply(Person p, Book book);
    }

    private Reply ownBook(Request r, BookAction action) {
        Person p = b.signedIn(r);
        if (p == null) {
            return Backend.needLogin();
        }
        Book book = b.books.get(r.param("book_id", ""));
        if (book == null) {
            return Backend.bad("书单不存在");
        }
        return owner(book, p) ? action.apply(p, book) : Reply.fail("403", "不是你的书单");
    }

    private static boolean owner(Book book, Person p) {
        return p != null && book.authorUid.equals(p.uid);
    }

    private JsonObject bookBean(Book book, Person viewer) {
        Person author = b.people.get(book.authorUid);
        return Json.obj("book_id", book.id, "title", book.title, "reason", book.reason, "feature", book.intro,
                "cover", book.cover, "author_title", author == null ? "" : author.username, "author_id", book.authorUid,
                "status", book.status, "intro", book.intro, "update_time", book.updated, "style", "1",
                "comic_count", book.comics.size(), "collection_count", book.collectors.size(), "comment_count", 0,
                "is_collection", viewer != null && book.collectors.contains(viewer.uid));
    }

    private Reply bookList(List<Book> books, Request r) {
        List<Object> out = new ArrayList<>();
        for (Book book : Backend.page(books, r)) {
            out.add(bookBean(book, b.viewer(r)));
        }
        return Reply.ok(Json.page(books.size(), out));
    }

    private Reply bookComics(Book book, Request r) {
        List<Object> out = new ArrayList<>();
        for (Comic c : b.comicsById(Backend.page(book.comics, r))) {
            Person author = b.author(c);
            out.add(Json.obj("comic_id", c.comic_id, "title", c.title, "feature", c.feature, "cover", Backend.cover(c),
                    "theme_id", c.theme_id, "finish", c.finish, "chapter_num", c.chapters.size(),
                    "view_count", c.read_count, "author_title", author == null ? "" : author.username,
                    "author_id", c.author_id, "chapter_id", Backend.latest(c).chapter_id, "score", c.score));
        }
        return Reply.ok(Json.page(book.comics.size(), out));
    }
}
