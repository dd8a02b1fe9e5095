package com.netease.snailread.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for the app's API server (https://api.example, and https://p.du.163.com, the base of
 * the Retrofit NetApi): every path the request classes call, answering {"code":0, ...} with the
 * fields their parsers read, from the {@link Store}. Adds, edits, follows, likes and deletes change
 * the store; lists are paged with page/pageSize and a relative "nextUrl". Billing answers unpaid.
 */
final class ApiRoutes {
    private final Store store;
    private final SocialRoutes social;
    private Routes routes;

    ApiRoutes(Store store) {
        this.store = store;
        this.social = new SocialRoutes(store, this);
    }

    void setRoutes(Routes routes) {
        this.routes = routes;
    }

    static String error(int code, String msg) {
        JSONObject o = new JSONObject();
        try {
            o.put("code", code);
            o.put("msg", msg);
        } catch (JSONException e) {
            // plain values
        }
        return o.toString();
    }

    private static JSONObject ok() throws JSONException {
        return Routes.ok();
    }

    boolean handle(Exchange ex) throws Exception {
        String p = ex.path;
        if (p.startsWith("/api/")) {
            p = p.substring(4);
        }
        JSONObject r;
        switch (p) {
            case "/batch":
                ex.json(Routes.batch(ex, routes));
                return true;
            // ---- start-up ----
            case "/extra/init.json": r = init(); break;
            case "/extra/key.json": r = ok().put("key", store.securityKey()); break;
            case "/extra/font.json": r = ok().put("fonts", store.fonts()); break;
            case "/alert/message.json": r = alerts(); break;
            // ---- books ----
            case "/book/info.json": r = bookInfo(ex); break;
            case "/book/infos.json": r = bookInfos(ex); break;
            case "/book/catalog.json": r = catalog(ex.param("bookId")); break;
            case "/book/catalogs.json": r = catalogs(ex); break;
            case "/book/cipher.json": r = cipher(ex); break;
            case "/book/related/book.json": r = relatedBooks(ex); break;
            case "/book/related/recommend.json": r = page(ex, "recommendWrappers", social.recommends(rc -> "Book".equals(rc.optString("resourceType"))
                    && rc.optString("resourceId").equals(ex.param("bookId")))); break;
            case "/book/related/booklist.json": r = relatedBookLists(ex); break;
            case "/book/related/bookreview.json": r = page(ex, "bookReviews", reviews(rv -> !isPrivate(rv) && containsBook(rv, ex.param("bookId")))); break;
            case "/book/related/activity.json": r = ok().put("data", new JSONArray()); break;
            case "/author/info.json": r = authorInfo(ex); break;
            case "/author/books.json": r = page(ex, "bookWrappers", bookWrappers(b -> hasAuthor(b, ex.param("authorId")))); break;
            case "/bookstore/content.json": r = bookstore(); break;
            case "/bookstore/module/more.json": r = moduleMore(ex); break;
            case "/search/book.json": r = searchBooks(ex); break;
            case "/search/book/isbn.json": r = searchIsbn(ex); break;
            case "/search/hotwords.json": r = hotwords(); break;
            case "/search/user.json": r = searchUsers(ex); break;
            case "/search/bookreview.json": r = searchReviews(ex); break;
            case "/search/question.json": r = searchQuestions(ex); break;
            case "/tool/dict.json": r = dict(ex); break;
            // ---- shelf, reading ----
            case "/bookshelf/book.json": r = shelf(ex, false); break;
            case "/bookshelf/book/history.json": r = shelf(ex, true); break;
            case "/bookshelf/book/add.json": r = shelfChange(ex, false, true); break;
            case "/bookshelf/book/del.json": r = shelfChange(ex, false, false); break;
            case "/bookshelf/book/history/add.json": r = shelfChange(ex, true, true); break;
            case "/bookshelf/book/history/del.json": r = shelfChange(ex, true, false); break;
            case "/bookshelf/book/upload.json": r = shelfUpload(ex, false); break;
            case "/bookshelf/book/history/upload.json": r = shelfUpload(ex, true); break;
            case "/bookshelf/book/sync.json": r = shelfSync(ex); break;
            case "/bookshelf/device.json": r = shelf(ex, false); break;
            case "/readlog.json": r = readLog(ex); break;
            case "/readlog/progress/upload.json": r = readLogUpload(ex); break;
            case "/feed/book/reader.json":
            case "/feed/book/reader/followed.json": r = readers(ex, p.endsWith("followed.json")); break;
            case "/feed/book/reader/count.json":
                // each requested type ("3", or a list "2,3") under its own field, as the app reads it
                r = ok();
                for (String type : ex.listParam("type")) {
                    r.put(type, store.readerCount(ex.param("bookId")));
                }
                break;
            // ---- notes, bookmarks ----
            case "/bookmark.json": r = bookmarks(ex); break;
            case "/bookmark/add.json": r = bookmarkAdd(ex); break;
            case "/bookmark/del.json": r = deleteIds("bookmarks", ex.listParam("bookMarkIds")); break;
            case "/booknote/add.json":
            case "/booknote/update.json": r = noteSave(ex); break;
            case "/booknote/del.json": r = noteDelete(ex); break;
            case "/booknote/sync.json": r = noteSync(ex); break;
            // ---- reviews, comments, likes ----
            case "/bookreview.json": r = reviews(ex); break;
            case "/bookreview/add.json": r = reviewAdd(ex); break;
            case "/bookreview/del.json": r = deleteIds("reviews", ex.listParam("bookReviewIds")); break;
            case "/bookreview/detail.json": r = reviewDetail(ex); break;
            case "/bookreview/subscribe.json": r = reviewSubscribe(ex); break;
            case "/comment.json": r = comments(ex); break;
            case "/comment/wonderful.json": r = wonderful(ex); break;
            case "/comment/add.json": r = commentAdd(ex); break;
            case "/comment/del.json": r = commentDelete(ex); break;
            case "/comment/praise.json": r = commentPraise(ex); break;
            case "/comment/replies.json": r = replies(ex); break;
            case "/comment/count.json": r = ok().put("count", commentRows(ex.param("resourceId"), ex.param("resourceType")).size()); break;
            case "/comment/detail.json": r = commentDetail(ex); break;
            case "/like/add.json": r = likeAdd(ex); break;
            case "/like/user.json": r = likers(ex); break;
            case "/like/user/gift.json": r = page(ex, "userWrappers", social.likers()); break;
            // ---- questions, answers ----
            case "/question/add.json": r = questionAdd(ex); break;
            case "/question/detail.json": r = questionDetail(ex); break;
            case "/question/list.json": r = questions(ex, q -> String.valueOf(q.optLong("bookId")).equals(ex.param("bookId"))); break;
            case "/question/offset.json": r = questions(ex, q -> String.valueOf(q.optLong("bookId")).equals(ex.param("bookId"))
                    && String.valueOf(q.optLong("articleId")).equals(ex.param("articleId"))); break;
            case "/question/count.json": r = ok().put("count", store.rows("questions", q -> String.valueOf(q.optLong("bookId")).equals(ex.param("bookId"))
                    && (ex.param("articleId") == null || String.valueOf(q.optLong("articleId")).equals(ex.param("articleId")))
                    && q.optLong("createTime") > ex.longParam("time", 0)).size()); break;
            case "/question/invite/list.json": r = page(ex, "userWrappers", userWrappers(othersThanMe())); break;
            case "/answer/add.json": r = answerAdd(ex); break;
            case "/answer/del.json": r = deleteIds("answers", ex.listParam("answerId")); break;
            case "/answer/list.json": r = page(ex, "answerWrappers", answerWrappers(a -> String.valueOf(a.optLong("questionId")).equals(ex.param("questionId")))); break;
            case "/answer/book/list.json": r = page(ex, "answerWrappers", answerWrappers(a -> String.valueOf(a.optLong("bookId")).equals(ex.param("bookId")))); break;
            case "/answer/count.json": r = ok().put("count", store.rows("answers", a -> String.valueOf(a.optLong("bookId")).equals(ex.param("bookId"))
                    && (ex.param("questionId") == null || String.valueOf(a.optLong("questionId")).equals(ex.param("questionId")))
                    && a.optLong("createTime") > ex.longParam("minTime", 0)).size()); break;
            // ---- people ----
            case "/follow/build.json": r = follow(ex, true); break;
            case "/follow/cancel.json": r = follow(ex, false); break;
            case "/follow/list.json": r = page(ex, "userWrappers", userWrappersByUuid(store.following(ex.param("uuid", store.myUuid())))); break;
            case "/follow/follower.json": r = page(ex, "userWrappers", userWrappersByUuid(store.followers(ex.param("uuid", store.myUuid())))); break;
            case "/follow/follower/count.json": r = ok().put("count", store.followers(store.myUuid()).size()); break;
            case "/readleader/hotlist.json": r = page(ex, "userWrappers", userWrappers(u -> u.optBoolean("authUser"))); break;
            case "/user/info.json": r = "POST".equals(ex.method) ? userEdit(ex) : me(); break;
            case "/user/sns/info.json": r = snsInfo(ex); break;
            case "/user/background.json": r = background(ex); break;
            case "/user/checkusername.json": r = ok().put("canUpdate", store.user(store.me()) != null && !store.user(store.me()).optBoolean("nameChanged")); break;
            case "/user/notify.json": r = notify(ex); break;
            case "/user/accounts.json": r = accounts(); break;
            case "/user/accounts/bind.json": r = bind(ex); break;
            case "/user/accounts/unbind.json": r = unbind(ex); break;
            case "/login/token.json": r = login(); break;
            case "/exchange/login/token.json": r = ok().put("token", Store.hash("token" + store.me() + System.nanoTime())); break;
            case "/logout.json": store.signIn(0); r = ok(); break;
            case "/register/token.json": r = register(ex); break;
            case "/register/checkusername.json": r = checkName(ex); break;
            // ---- uploads ----
            case "/feedback/add.json": r = keep(ex, "feedback", ok()); break;
            case "/tool/uploadimg.json": r = uploadImages(ex); break;
            case "/tool/ocr.json": r = ocr(ex); break;
            // ---- billing: nothing is ever paid ----
            case "/pay/item.json": r = ok().put("goods", store.bookstore.optJSONArray("goods") == null ? new JSONArray() : store.bookstore.optJSONArray("goods")); break;
            case "/pay/list.json": r = page(ex, "tradeWrappers", new ArrayList<>()); break; // the purchase records screen reads tradeWrappers
            case "/pay/params.json": r = unpaid(); break;
            case "/coin.json": r = ok().put("coin", 0).put("coins", 0); break;
            case "/coin/data/book.json": r = page(ex, "bookWrappers", bookWrappers(b -> b.optInt("costCoins") > 0)); break;
            case "/coin/data/exchanged.json": r = page(ex, "bookWrappers", new ArrayList<>()); break;
            case "/coin/exchange.json": r = unpaid(); break;
            case "/coin/exchange/status.json": r = ok().put("status", 0).put("exchanged", false); break;
            default:
                r = social.handle(ex, p);
                if (r == null) {
                    return false;
                }
        }
        ex.json(r);
        return true;
    }

    JSONObject pageOf(Exchange ex, String key, List<JSONObject> all) throws JSONException {
        return page(ex, key, all);
    }

    /** The user who owns a liked or commented thing, or 0. */
    private long owner(String type, String id) {
        String table;
        switch (type == null ? "" : type) {
            case "BookReview": table = "reviews"; break;
            case "Answer": table = "answers"; break;
            case "Question": table = "questions"; break;
            case "Comment": table = "comments"; break;
            case "BookList": table = "bookLists"; break;
            case "BookNote": table = "notes"; break;
            case "Recommend": table = "recommends"; break;
            default: return 0;
        }
        try {
            JSONObject row = store.table(table).get(Long.parseLong(id));
            return row == null ? 0 : row.optLong("userId");
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- paging ----

    /** One page of items: page (1-based) and pageSize (or limit) from the request. */
    private JSONObject page(Exchange ex, String key, List<JSONObject> all) throws JSONException {
        int size = ex.intParam("pageSize", ex.intParam("limit", 20));
        if (size <= 0) {
            size = 20;
        }
        int page = Math.max(1, ex.intParam("page", 1));
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        JSONArray items = new JSONArray();
        for (JSONObject o : all.subList(from, to)) {
            items.put(o);
        }
        JSONObject r = ok();
        r.put(key, items);
        r.put("totalCount", all.size());
        if (to < all.size()) {
            r.put("nextUrl", nextUrl(ex, page + 1));
        }
        return r;
    }

    private static String nextUrl(Exchange ex, int page) {
        StringBuilder sb = new StringBuilder(ex.path).append('?');
        for (Map.Entry<String, String> e : ex.params.entrySet()) {
            if (!e.getKey().equals("page") && ex.query.contains(e.getKey() + "=")) {
                sb.append(e.getKey()).append('=').append(encode(e.getValue())).append('&');
            }
        }
        sb.append("page=").append(page);
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---- start-up ----

    private JSONObject init() throws JSONException {
        JSONObject r = ok();
        JSONObject share = new JSONObject();
        share.put("bookBaseUrl", "https://reader.example/share/book/");
        share.put("userBaseUrl", "https://reader.example/share/user/");
        share.put("bookListBaseUrl", "https://reader.example/share/booklist/");
        share.put("bookReviewBaseUrl", "https://reader.example/share/bookreview/");
        share.put("questionBaseUrl", "https://reader.example/share/question/");
        share.put("answerBaseUrl", "https://reader.example/share/answer/");
        r.put("shareInfo", share);
        JSONObject common = new JSONObject();
        common.put("nosBaseUrl", Store.NOS);
        common.put("readleaderApplyUrl", "https://reader.example/special/readleader/apply.html");
        r.put("commonConfig", common);
        JSONObject client = new JSONObject();
        client.put("keyUpdate", false);
        client.put("bookTemplateKey", "template/book-template.zip");
        client.put("validReadTime", new JSONObject().put("minTime", 5).put("maxTime", 90));
        client.put("firstStoreEntryTarget", "");
        r.put("clientConfig", client);
        r.put("limitConfig", new JSONObject().put("readingLimit", 0).put("maxBookListItem", 200));
        r.put("textInfo", new JSONObject().put("publishReviewAward", ""));
        return r;
    }

    private JSONObject alerts() throws JSONException {
        JSONArray a = new JSONArray();
        synchronized (store) {
            for (JSONObject o : store.alerts) {
                a.put(o);
            }
        }
        return ok().put("messages", a);
    }

    // ---- books ----

    private JSONObject bookInfo(Exchange ex) throws JSONException {
        JSONObject w = store.bookWrapper(ex.param("bookId"));
        if (w == null) {
            return new JSONObject(error(404, "no such book"));
        }
        return ok().put("bookWrapper", w);
    }

    private JSONObject bookInfos(Exchange ex) throws JSONException {
        JSONArray a = new JSONArray();
        for (String id : ex.listParam("bookIds")) {
            JSONObject w = store.bookWrapper(id);
            if (w != null) {
                a.put(w);
            }
        }
        return ok().put("bookWrappers", a);
    }

    private JSONObject catalog(String bookId) throws JSONException {
        JSONObject b = store.book(bookId);
        if (b == null) {
            return new JSONObject(error(404, "no such book"));
        }
        JSONObject r = ok();
        r.put("bookId", bookId);
        r.put("catalogKey", b.optString("catalogKey"));
        r.put("catalog", store.catalog(bookId));
        return r;
    }

    private JSONObject catalogs(Exchange ex) throws JSONException {
        JSONArray a = new JSONArray();
        for (String id : ex.listParam("bookIds")) {
            if (store.book(id) != null) {
                JSONObject c = catalog(id);
                c.remove("code");
                a.put(c);
            }
        }
        return ok().put("catalogs", a);
    }

    /** The chapter ciphers for the asked articles (all chapters when none are named). */
    private JSONObject cipher(Exchange ex) throws JSONException {
        String bookId = ex.param("bookId");
        JSONObject b = store.book(bookId);
        if (b == null) {
            return new JSONObject(error(404, "no such book"));
        }
        List<String> wanted = ex.listParam("articleIds");
        JSONArray ciphers = new JSONArray();
        for (JSONObject ch : store.chapters(bookId)) {
            String articleId = ch.getString("articleId");
            if (!wanted.isEmpty() && !wanted.contains(articleId)) {
                continue;
            }
            String nonce = ChapterPack.randomText(16);
            JSONObject c = new JSONObject();
            c.put("articleId", articleId);
            c.put("contentKey", ch.getString("contentKey"));
            c.put("nonce", nonce);
            c.put("cipher", ChapterPack.cipher(store.securityKey(), store.cipherIv(), store.chapterPassword(bookId, articleId), nonce));
            ciphers.put(c);
        }
        JSONObject r = ok();
        r.put("bookId", bookId);
        r.put("catalogKey", b.optString("catalogKey"));
        r.put("ciphers", ciphers);
        return r;
    }

    private List<JSONObject> bookWrappers(Predicate<JSONObject> filter) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (String id : store.bookIds()) {
            JSONObject b = store.book(id);
            if (filter == null || filter.test(b)) {
                out.add(store.bookWrapper(id));
            }
        }
        return out;
    }

    private static boolean hasAuthor(JSONObject book, String authorId) {
        JSONArray authors = book.optJSONArray("authors");
        for (int i = 0; authors != null && i < authors.length(); i++) {
            if (authors.optJSONObject(i).optString("authorId").equals(authorId)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject relatedBooks(Exchange ex) throws JSONException {
        String bookId = ex.param("bookId");
        JSONObject b = store.book(bookId);
        int category = b == null || b.optJSONObject("category") == null ? -1 : b.optJSONObject("category").optInt("categoryId");
        List<JSONObject> list = bookWrappers(o -> !o.optString("bookId").equals(bookId)
                && (o.optJSONObject("category") != null && o.optJSONObject("category").optInt("categoryId") == category));
        if (list.isEmpty()) {
            list = bookWrappers(o -> !o.optString("bookId").equals(bookId));
        }
        JSONObject r = page(ex, "bookWrappers", list);
        r.put("data", r.getJSONArray("bookWrappers"));
        return r;
    }

    private JSONObject authorInfo(Exchange ex) throws JSONException {
        String authorId = ex.param("authorId");
        for (String id : store.bookIds()) {
            JSONArray authors = store.book(id).optJSONArray("authors");
            for (int i = 0; authors != null && i < authors.length(); i++) {
                if (authors.getJSONObject(i).optString("authorId").equals(authorId)) {
                    return ok().put("author", authors.getJSONObject(i));
                }
            }
        }
        return new JSONObject(error(404, "no such author"));
    }

    private JSONObject bookstore() throws JSONException {
        JSONArray modules = store.bookstore.optJSONArray("moduleWrappers");
        JSONArray out = new JSONArray();
        for (int i = 0; modules != null && i < modules.length(); i++) {
            out.put(module(modules.getJSONObject(i), 0));
        }
        return ok().put("moduleWrappers", out);
    }

    /** A module of the seeded store page with its entries' books filled in. */
    private JSONObject module(JSONObject seeded, int limit) throws JSONException {
        JSONObject m = new JSONObject(seeded.toString());
        JSONArray bookIds = m.optJSONArray("bookIds");
        m.remove("bookIds");
        JSONArray entries = new JSONArray();
        for (int j = 0; bookIds != null && j < bookIds.length() && (limit <= 0 || j < limit); j++) {
            JSONObject w = store.bookWrapper(bookIds.getString(j));
            if (w != null) {
                // a "Book" module lists book wrappers as its entries
                entries.put(w);
            }
        }
        if (bookIds != null) {
            m.put("entries", entries);
        }
        return m;
    }

    /** A subject entry of a module opened on its own page: its reviews ("BookReviewSubject") or books ("Book") as "moreEntries"; null for no such entry. */
    private JSONObject subject(Exchange ex, JSONObject m, JSONObject cm) throws JSONException {
        JSONArray es = m.optJSONArray("entries");
        for (int j = 0; es != null && j < es.length(); j++) {
            JSONObject e = es.getJSONObject(j);
            if (String.valueOf(e.optLong("entryId")).equals(ex.param("entryId"))) {
                List<JSONObject> books = new ArrayList<>();
                JSONArray ids = e.optJSONArray("bookIds");
                for (int k = 0; ids != null && k < ids.length(); k++) {
                    JSONObject w = store.bookWrapper(ids.getString(k));
                    if (w != null) {
                        books.add(w);
                    }
                }
                // a subject of reviews lists the reviews themselves
                List<JSONObject> reviews = new ArrayList<>();
                JSONArray rids = e.optJSONArray("reviewIds");
                for (int k = 0; rids != null && k < rids.length(); k++) {
                    JSONObject rv = store.table("reviews").get(rids.getLong(k));
                    if (rv != null) {
                        reviews.add(reviewWrapper(rv).getJSONObject("review"));
                    }
                }
                JSONObject r = page(ex, "moreEntries", rids != null ? reviews : books);
                r.put("module", new JSONObject(cm.toString()).put("type", rids != null ? "BookReviewSubject" : "Book"));
                JSONObject entry = new JSONObject(e.toString());
                entry.remove("bookIds");
                entry.remove("reviewIds");
                r.put("entry", entry);
                return r;
            }
        }
        return null;
    }

    private JSONObject moduleMore(Exchange ex) throws JSONException {
        JSONArray modules = store.bookstore.optJSONArray("moduleWrappers");
        String id = ex.param("moduleId");
        for (int i = 0; modules != null && i < modules.length(); i++) {
            JSONObject m = modules.getJSONObject(i);
            JSONObject cm = m.optJSONObject("contentModule");
            JSONObject subject = cm != null && String.valueOf(cm.optLong("moduleId")).equals(id) ? subject(ex, m, cm) : null;
            if (subject != null) {
                return subject;
            }
            if (cm != null && String.valueOf(cm.optLong("moduleId")).equals(id)) {
                JSONObject full = module(m, 0);
                List<JSONObject> entries = new ArrayList<>();
                JSONArray es = full.getJSONArray("entries");
                for (int j = 0; j < es.length(); j++) {
                    entries.add(es.getJSONObject(j));
                }
                JSONObject r = page(ex, "entries", entries);
                r.put("bookWrappers", r.getJSONArray("entries"));
                full.put("entries", r.getJSONArray("entries"));
                JSONArray wrappers = new JSONArray();
                wrappers.put(full);
                r.put("moduleWrappers", wrappers);
                r.put("contentModule", cm);
                return r;
            }
        }
        return new JSONObject(error(404, "no such module"));
    }

    private static boolean matches(String text, String word) {
        return word != null && !word.isEmpty() && text != null && text.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT));
    }

    private JSONObject searchBooks(Exchange ex) throws JSONException {
        String word = ex.param("word", "");
        JSONObject r = page(ex, "bookWrappers", bookWrappers(b -> matches(b.optString("title"), word)
                || matches(b.optString("description"), word) || authorMatches(b, word)));
        r.put("phrases", new JSONArray().put(word));
        return r;
    }

    private static boolean authorMatches(JSONObject b, String word) {
        JSONArray authors = b.optJSONArray("authors");
        for (int i = 0; authors != null && i < authors.length(); i++) {
            if (matches(authors.optJSONObject(i).optString("name"), word)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject searchIsbn(Exchange ex) throws JSONException {
        String isbn = ex.param("isbn", "");
        for (String id : store.bookIds()) {
            if (store.book(id).optString("isbn").equals(isbn)) {
                return ok().put("bookWrapper", store.bookWrapper(id));
            }
        }
        return ok();
    }

    private JSONObject hotwords() throws JSONException {
        JSONArray words = new JSONArray();
        for (String id : store.bookIds()) {
            String title = store.book(id).optString("title");
            words.put(new JSONObject().put("word", title).put("targetUrl", ""));
        }
        return ok().put("hotwords", words);
    }

    private JSONObject searchUsers(Exchange ex) throws JSONException {
        String word = ex.param("word", "");
        JSONObject r = page(ex, "userWrappers", userWrappers(u -> matches(u.optString("nickName"), word) || matches(u.optString("userName"), word)));
        r.put("phrases", new JSONArray().put(word));
        return r;
    }

    private JSONObject searchReviews(Exchange ex) throws JSONException {
        String word = ex.param("word", "");
        JSONObject r = page(ex, "bookReviews", reviews(rv -> !isPrivate(rv)
                && (matches(rv.optString("title"), word) || matches(rv.optString("summary"), word))));
        r.put("phrases", new JSONArray().put(word));
        return r;
    }

    private JSONObject searchQuestions(Exchange ex) throws JSONException {
        String word = ex.param("word", "");
        JSONObject r = page(ex, "questionWrappers", questionWrappers(q -> matches(q.optString("question"), word)
                || matches(q.optString("markText"), word)));
        r.put("phrases", new JSONArray().put(word));
        return r;
    }

    /** A word looked up in the seeded dictionary; an unknown word answers an empty result. */
    private JSONObject dict(Exchange ex) throws JSONException {
        String word = ex.param("queryWord", "").trim();
        JSONObject dict = store.bookstore.optJSONObject("dictionary");
        JSONObject entry = dict == null ? null : dict.optJSONObject(word.toLowerCase(Locale.ROOT));
        JSONObject result = new JSONObject();
        result.put("content", word);
        if (entry != null) {
            for (Iterator<String> it = entry.keys(); it.hasNext(); ) {
                String k = it.next();
                result.put(k, entry.get(k));
            }
        }
        return ok().put("result", result);
    }

    // ---- shelf and reading ----

    private JSONObject shelf(Exchange ex, boolean history) throws JSONException {
        long me = store.me();
        if (ex.param("uuid") != null && ex.path.endsWith("device.json")) {
            JSONObject u = store.userByUuid(ex.param("uuid"));
            me = u == null ? me : u.optLong("userId");
        }
        List<JSONObject> list = new ArrayList<>();
        synchronized (store) {
            List<JSONObject> entries = new ArrayList<>((history ? store.history(me) : store.shelf(me)).values());
            Collections.reverse(entries);
            for (JSONObject e : entries) {
                if (e.optInt("status") == 0) {
                    JSONObject w = store.bookWrapper(e.getString("bookId"));
                    if (w != null) {
                        list.add(w);
                    }
                }
            }
        }
        return page(ex, "bookWrappers", list);
    }

    private JSONObject shelfChange(Exchange ex, boolean history, boolean add) throws JSONException {
        long me = store.me();
        JSONArray done = new JSONArray();
        synchronized (store) {
            List<String> ids = ex.listParam("bookIds");
            if (history && !add && ids.isEmpty()) {
                // no ids: the whole history is cleared
                ids = new ArrayList<>(store.history(me).keySet());
            }
            for (String id : ids) {
                if (store.book(id) == null) {
                    continue;
                }
                if (add) {
                    store.shelfAdd(me, id, ex.intParam("type", 3), history);
                } else {
                    JSONObject e = (history ? store.history(me) : store.shelf(me)).get(id);
                    if (e != null) {
                        e.put("status", -1);
                        e.put("updateTime", System.currentTimeMillis());
                    }
                }
                done.put(id);
            }
        }
        return ok().put("bookIds", done);
    }

    private JSONObject shelfUpload(Exchange ex, boolean history) throws JSONException {
        long me = store.me();
        Object body = ex.bodyJson();
        JSONArray done = new JSONArray();
        if (body instanceof JSONArray) {
            JSONArray a = (JSONArray) body;
            synchronized (store) {
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.getJSONObject(i);
                    String id = o.optString("bookId");
                    if (store.book(id) == null) {
                        continue;
                    }
                    if (o.optInt("status") == 0) {
                        store.shelfAdd(me, id, o.optInt("type", 3), history);
                    } else {
                        JSONObject e = (history ? store.history(me) : store.shelf(me)).get(id);
                        if (e != null) {
                            e.put("status", -1);
                            e.put("updateTime", System.currentTimeMillis());
                        }
                    }
                    done.put(id);
                }
            }
        }
        return ok().put("bookIds", done);
    }

    /** Shelf changes after "time": updated entries with their books, removed book ids. */
    private JSONObject shelfSync(Exchange ex) throws JSONException {
        long since = ex.longParam("time", 0);
        long me = store.me();
        List<JSONObject> updated = new ArrayList<>();
        JSONArray removed = new JSONArray();
        synchronized (store) {
            for (JSONObject e : store.shelf(me).values()) {
                if (e.optLong("updateTime") <= since) {
                    continue;
                }
                if (e.optInt("status") == 0) {
                    JSONObject u = new JSONObject();
                    JSONObject sb = new JSONObject(e.toString());
                    u.put("shelfBook", sb);
                    u.put("bookWrapper", store.bookWrapper(e.getString("bookId")));
                    updated.add(u);
                } else {
                    removed.put(e.getString("bookId"));
                }
            }
        }
        JSONObject r = page(ex, "updated", updated);
        r.put("removed", removed);
        r.put("currentTime", System.currentTimeMillis());
        return r;
    }

    private JSONObject readLog(Exchange ex) throws JSONException {
        JSONArray data = new JSONArray();
        synchronized (store) {
            Map<String, JSONObject> log = store.readLogs.computeIfAbsent(store.me(), k -> new LinkedHashMap<>());
            for (String id : ex.listParam("bookIds")) {
                JSONObject p = log.get(id);
                if (p != null) {
                    data.put(new JSONObject().put("readProgress", p).put("readSpeed", p.optDouble("readSpeed", 0)));
                }
            }
        }
        return ok().put("data", data);
    }

    private JSONObject readLogUpload(Exchange ex) throws JSONException {
        Object body = ex.bodyJson();
        if (body instanceof JSONArray) {
            JSONArray a = (JSONArray) body;
            synchronized (store) {
                Map<String, JSONObject> log = store.readLogs.computeIfAbsent(store.me(), k -> new LinkedHashMap<>());
                for (int i = 0; i < a.length(); i++) {
                    JSONObject p = a.getJSONObject(i);
                    log.put(p.optString("bookId"), p);
                    store.shelfAdd(store.me(), p.optString("bookId"), 3, true);
                }
            }
        }
        return ok();
    }

    private JSONObject readers(Exchange ex, boolean followedOnly) throws JSONException {
        String bookId = ex.param("bookId");
        List<JSONObject> list = new ArrayList<>();
        String myUuid = store.myUuid();
        synchronized (store) {
            for (Map.Entry<Long, LinkedHashMap<String, JSONObject>> e : store.histories.entrySet()) {
                if (e.getValue().containsKey(bookId) && store.user(e.getKey()) != null) {
                    String uuid = store.user(e.getKey()).optString("uuid");
                    if (!followedOnly || store.following(myUuid).contains(uuid)) {
                        // the reader's last read and progress: the history entry and the uploaded reading log
                        JSONObject read = e.getValue().get(bookId);
                        JSONObject progress = store.readLogs.getOrDefault(e.getKey(), Collections.emptyMap()).get(bookId);
                        double percent = progress == null ? 0 : progress.optDouble("totalPercent", 0);
                        list.add(new JSONObject().put("userWrapper", store.userWrapper(e.getKey()))
                                .put("latestReadTime", Math.max(read.optLong("updateTime"), progress == null ? 0 : progress.optLong("updateTime")))
                                .put("totalReadWords", (long) (store.book(bookId) == null ? 0 : store.book(bookId).optLong("wordCount") * percent))
                                .put("totalPercent", percent));
                    }
                }
            }
        }
        return page(ex, "readers", list);
    }

    // ---- bookmarks and notes ----

    private JSONObject bookmarks(Exchange ex) throws JSONException {
        String bookId = ex.param("bookId");
        long me = store.me();
        JSONArray a = new JSONArray();
        for (JSONObject m : store.rows("bookmarks", m -> m.optString("bookId").equals(bookId) && m.optLong("userId") == me)) {
            a.put(m);
        }
        return ok().put("bookMarks", a);
    }

    private JSONObject bookmarkAdd(Exchange ex) throws JSONException {
        Object body = ex.bodyJson();
        JSONArray out = new JSONArray();
        if (body instanceof JSONArray) {
            JSONArray a = (JSONArray) body;
            for (int i = 0; i < a.length(); i++) {
                JSONObject m = new JSONObject(a.getJSONObject(i).toString());
                long id = m.optLong("bookMarkId");
                if (id <= 0) {
                    id = store.nextId();
                    m.put("bookMarkId", id);
                    m.put("createTime", System.currentTimeMillis());
                }
                m.put("userId", store.me());
                store.table("bookmarks").put(id, m);
                out.put(m);
            }
        }
        return ok().put("bookMarks", out);
    }

    private JSONObject deleteIds(String table, List<String> ids) throws JSONException {
        JSONArray done = new JSONArray();
        synchronized (store) {
            for (String id : ids) {
                try {
                    JSONObject row = store.table(table).get(Long.parseLong(id));
                    if (row != null && (row.optLong("userId") == store.me() || store.me() == 0)) {
                        store.table(table).remove(Long.parseLong(id));
                        done.put(Long.parseLong(id));
                    }
                } catch (NumberFormatException e) {
                    // not an id
                }
            }
        }
        return ok().put("ids", done);
    }

    private JSONObject noteSave(Exchange ex) throws JSONException {
        Object body = ex.bodyJson();
        JSONArray out = new JSONArray();
        if (body instanceof JSONArray) {
            JSONArray a = (JSONArray) body;
            long now = System.currentTimeMillis();
            for (int i = 0; i < a.length(); i++) {
                JSONObject w = a.getJSONObject(i);
                JSONObject note = new JSONObject(w.optJSONObject("bookNote") == null ? w.toString() : w.getJSONObject("bookNote").toString());
                long id = note.optLong("bookNoteId");
                if (id <= 0 || store.table("notes").get(id) == null) {
                    id = id > 0 ? id : store.nextId();
                    note.put("bookNoteId", id);
                    note.put("createTime", now);
                }
                note.put("userId", store.me());
                note.put("updateTime", now);
                note.put("status", 0);
                note.put("labelNames", w.optJSONArray("labelNames") == null ? new JSONArray() : w.optJSONArray("labelNames"));
                synchronized (store) {
                    store.table("notes").remove(id);
                    store.table("notes").put(id, note);
                }
                out.put(noteWrapper(note));
            }
        }
        return ok().put("bookNoteWrappers", out);
    }

    private JSONObject noteDelete(Exchange ex) throws JSONException {
        long now = System.currentTimeMillis();
        JSONArray done = new JSONArray();
        synchronized (store) {
            for (String id : ex.listParam("bookNoteIds")) {
                try {
                    JSONObject n = store.table("notes").get(Long.parseLong(id));
                    if (n != null && n.optLong("userId") == store.me()) {
                        // kept as removed so that a later sync reports it
                        n.put("status", -1);
                        n.put("updateTime", now);
                        done.put(n.optLong("bookNoteId"));
                    }
                } catch (NumberFormatException e) {
                    // not an id
                }
            }
        }
        return ok().put("bookNoteIds", done);
    }

    private static JSONObject noteWrapper(JSONObject note) throws JSONException {
        JSONObject n = new JSONObject(note.toString());
        JSONArray labels = (JSONArray) n.remove("labelNames");
        JSONObject w = new JSONObject();
        w.put("bookNote", n);
        w.put("labelNames", labels == null ? new JSONArray() : labels);
        return w;
    }

    private JSONObject noteSync(Exchange ex) throws JSONException {
        long since = ex.longParam("time", 0);
        String bookId = ex.param("bookId");
        long me = store.me();
        List<JSONObject> updated = new ArrayList<>();
        JSONArray removed = new JSONArray();
        for (JSONObject n : store.rows("notes", n -> n.optLong("userId") == me && n.optLong("updateTime") > since
                && (bookId == null || n.optString("bookId").equals(bookId)))) {
            if (n.optInt("status") < 0) {
                removed.put(n.optLong("bookNoteId"));
            } else {
                updated.add(noteWrapper(n));
            }
        }
        Collections.reverse(updated);
        JSONObject r = page(ex, "updated", updated);
        r.put("removed", removed);
        r.put("currentTime", System.currentTimeMillis());
        return r;
    }

    // ---- reviews ----

    private static boolean containsBook(JSONObject review, String bookId) {
        JSONArray items = review.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            JSONObject bw = item.optJSONObject("bookWrapper");
            String id = bw != null && bw.optJSONObject("book") != null ? bw.optJSONObject("book").optString("bookId") : item.optString("bookId");
            if (bookId != null && bookId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** Reviews as the flat "bookReviews" entries (entity.BookReview) that lists carry. */
    private List<JSONObject> reviews(Predicate<JSONObject> filter) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject rv : store.rows("reviews", filter)) {
            out.add(reviewWrapper(rv).getJSONObject("review"));
        }
        return out;
    }

    static boolean isPrivate(JSONObject o) {
        return o.optBoolean("privacy", false) || o.optInt("privacy", 0) == 1;
    }

    JSONObject reviewWrapper(JSONObject rv) throws JSONException {
        long id = rv.getLong("bookReviewId");
        long me = store.me();
        JSONObject review = new JSONObject(rv.toString());
        JSONArray items = (JSONArray) review.remove("items");
        review.remove("subscribers");
        review.put("likeCount", store.likeCount("BookReview", id));
        review.put("currentUserLiked", store.liked("BookReview", id, me));
        JSONArray subs = rv.optJSONArray("subscribers");
        review.put("subscribeCount", subs == null ? 0 : subs.length());
        review.put("bookCount", countBooks(items));
        JSONObject w = new JSONObject();
        w.put("review", review);
        w.put("userWrapper", store.userWrapper(rv.optLong("userId")));
        w.put("currentUserLiked", store.liked("BookReview", id, me));
        w.put("currentUserSubscribed", subs != null && subs.toString().contains(String.valueOf(me)) && me != 0);
        JSONArray outItems = new JSONArray();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = new JSONObject(items.getJSONObject(i).toString());
            if (item.has("bookId") && !item.has("bookWrapper")) {
                item.put("bookWrapper", store.bookWrapper(item.getString("bookId")));
            }
            item.put("bookReviewId", id);
            item.put("userId", rv.optLong("userId"));
            outItems.put(item);
        }
        w.put("items", outItems);
        return w;
    }

    private static int countBooks(JSONArray items) {
        int n = 0;
        for (int i = 0; items != null && i < items.length(); i++) {
            if ("Book".equals(items.optJSONObject(i).optString("resourceType"))) {
                n++;
            }
        }
        return n;
    }

    private JSONObject reviews(Exchange ex) throws JSONException {
        long me = store.me();
        String owner = ex.param("owner");
        Predicate<JSONObject> filter;
        if ("true".equals(owner)) {
            filter = rv -> rv.optLong("userId") == me;
        } else if ("false".equals(owner)) {
            filter = rv -> rv.optLong("userId") != me && subscribed(rv, me);
        } else {
            filter = rv -> rv.optLong("userId") == me || subscribed(rv, me);
        }
        return page(ex, "bookReviews", reviews(filter));
    }

    private static boolean subscribed(JSONObject rv, long me) {
        JSONArray subs = rv.optJSONArray("subscribers");
        for (int i = 0; subs != null && i < subs.length(); i++) {
            if (subs.optLong(i) == me) {
                return true;
            }
        }
        return false;
    }

    private JSONObject reviewAdd(Exchange ex) throws JSONException {
        Object body = ex.bodyJson();
        if (!(body instanceof JSONObject)) {
            return new JSONObject(error(400, "no review"));
        }
        JSONObject in = (JSONObject) body;
        JSONObject review = in.optJSONObject("review") == null ? new JSONObject() : in.getJSONObject("review");
        long id = review.optLong("bookReviewId");
        long now = System.currentTimeMillis();
        JSONObject row = id > 0 ? store.table("reviews").get(id) : null;
        if (row == null) {
            id = store.nextId();
            row = new JSONObject();
            row.put("bookReviewId", id);
            row.put("createTime", now);
            row.put("viewCount", 0);
        }
        for (Iterator<String> it = review.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.equals("bookReviewId") && !k.equals("likeCount") && !k.equals("createTime")) {
                row.put(k, review.get(k));
            }
        }
        row.put("userId", store.me());
        row.put("updateTime", now);
        row.put("status", 0);
        JSONArray items = new JSONArray();
        JSONArray inItems = in.optJSONArray("items");
        for (int i = 0; inItems != null && i < inItems.length(); i++) {
            JSONObject item = new JSONObject(inItems.getJSONObject(i).toString());
            item.put("bookReviewItemId", store.nextId());
            JSONObject bw = item.optJSONObject("bookWrapper");
            if (bw != null && bw.optJSONObject("book") != null) {
                item.put("bookId", bw.getJSONObject("book").optString("bookId"));
                item.remove("bookWrapper");
            }
            items.put(item);
        }
        row.put("items", items);
        synchronized (store) {
            store.table("reviews").put(id, row);
        }
        return ok().put("bookReviewWrapper", reviewWrapper(row)).put("tip", "");
    }

    private JSONObject reviewDetail(Exchange ex) throws JSONException {
        JSONObject rv = store.table("reviews").get(ex.longParam("bookReviewId", -1));
        if (rv == null) {
            return new JSONObject(error(404, "no such review"));
        }
        rv.put("viewCount", rv.optInt("viewCount") + 1);
        return ok().put("bookReviewWrapper", reviewWrapper(rv));
    }

    private JSONObject reviewSubscribe(Exchange ex) throws JSONException {
        long me = store.me();
        synchronized (store) {
            for (String id : ex.listParam("bookReviewIds")) {
                JSONObject rv = store.table("reviews").get(Long.parseLong(id));
                if (rv != null && !subscribed(rv, me)) {
                    JSONArray subs = rv.optJSONArray("subscribers");
                    if (subs == null) {
                        subs = new JSONArray();
                        rv.put("subscribers", subs);
                    }
                    subs.put(me);
                }
            }
        }
        return ok();
    }

    private JSONObject relatedBookLists(Exchange ex) throws JSONException {
        String bookId = ex.param("bookId");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject bl : store.rows("bookLists", bl -> !isPrivate(bl) && bl.optJSONArray("items") != null
                && bl.optJSONArray("items").toString().contains("\"bookId\":\"" + bookId + "\""))) {
            list.add(social.bookListWrapper(bl));
        }
        return page(ex, "bookListWrappers", list);
    }

    // ---- comments and likes ----

    private List<JSONObject> commentRows(String resourceId, String resourceType) {
        return store.rows("comments", c -> c.optLong("parentId") == 0 && c.optInt("status") == 0
                && c.optString("resourceId").equals(resourceId) && c.optString("resourceType").equalsIgnoreCase(String.valueOf(resourceType)));
    }

    /** The live comments on an answer, replies among them: the app lists an answer's comments flat, each naming whom it answers. */
    private List<JSONObject> answerComments(String answerId) {
        return store.rows("comments", c -> c.optInt("status") == 0
                && c.optString("resourceId").equals(answerId) && "Answer".equalsIgnoreCase(c.optString("resourceType")));
    }

    private JSONObject commentWrapper(JSONObject c, boolean withChildren) throws JSONException {
        long id = c.getLong("commentId");
        JSONObject comment = new JSONObject(c.toString());
        int likes = store.likeCount("Comment", id);
        List<JSONObject> replies = store.rows("comments", r -> r.optLong("parentId") == id && r.optInt("status") == 0);
        comment.put("id", id);
        comment.put("likeCount", likes);
        comment.put("praiseCount", likes);
        comment.put("replyCount", replies.size());
        comment.put("available", c.optInt("status") == 0);
        JSONObject w = new JSONObject();
        w.put("comment", comment);
        w.put("user", store.userInfo(c.optLong("userId")));
        if (c.optLong("repliedUserId") > 0) {
            w.put("repliedUser", store.userInfo(c.optLong("repliedUserId")));
        }
        w.put("currentUserLiked", store.liked("Comment", id, store.me()));
        if (withChildren) {
            JSONArray children = new JSONArray();
            Collections.reverse(replies);
            for (JSONObject r : replies) {
                children.put(commentWrapper(r, false));
            }
            w.put("children", children);
        }
        return w;
    }

    private JSONObject comments(Exchange ex) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        long before = ex.longParam("time", 0);
        for (JSONObject c : commentRows(ex.param("resourceId"), ex.param("resourceType"))) {
            if (before <= 0 || c.optLong("createTime") < before) {
                list.add(commentWrapper(c, true));
            }
        }
        if ("hot".equalsIgnoreCase(ex.param("sortType"))) {
            list.sort(Comparator.comparingInt((JSONObject w) -> -w.optJSONObject("comment").optInt("likeCount")));
        }
        JSONObject r = page(ex, "commentWrappers", list);
        r.put("showCount", list.size());
        return r;
    }

    private JSONObject wonderful(Exchange ex) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : commentRows(ex.param("resourceId"), ex.param("resourceType"))) {
            if (store.likeCount("Comment", c.getLong("commentId")) > 0) {
                list.add(commentWrapper(c, true));
            }
        }
        return page(ex, "commentWrappers", list);
    }

    private JSONObject commentAdd(Exchange ex) throws JSONException {
        String content = ex.param("content", "");
        if (content.isEmpty()) {
            return new JSONObject(error(400, "empty comment"));
        }
        JSONObject c = new JSONObject();
        long id = store.nextId();
        c.put("commentId", id);
        c.put("content", content);
        c.put("userId", store.me());
        c.put("createTime", System.currentTimeMillis());
        c.put("status", 0);
        long parent = ex.longParam("commentId", 0);
        if (parent > 0) {
            JSONObject p = store.table("comments").get(parent);
            if (p == null) {
                return new JSONObject(error(404, "no such comment"));
            }
            long root = p.optLong("parentId") > 0 ? p.optLong("parentId") : parent;
            c.put("parentId", root);
            c.put("repliedUserId", p.optLong("userId"));
            c.put("repliedCommentId", parent);
            c.put("resourceId", p.optString("resourceId"));
            c.put("resourceType", p.optString("resourceType"));
        } else {
            c.put("parentId", 0);
            c.put("resourceId", ex.param("resourceId", ex.param("answerId", "")));
            c.put("resourceType", ex.param("resourceType", ""));
        }
        synchronized (store) {
            store.table("comments").put(id, c);
        }
        if (parent > 0) {
            social.event(c.optLong("repliedUserId"), "reply", "Comment", String.valueOf(id), c);
        } else {
            // a comment on the user's review, book list, ... is a reply to it (the app's action types: like, reply, answer);
            // one on an answer is an Answer action carrying the comment (the app's comment on your answer)
            boolean onAnswer = "Answer".equals(c.optString("resourceType"));
            social.event(owner(c.optString("resourceType"), c.optString("resourceId")), "reply", onAnswer ? "Answer" : "Comment", onAnswer ? c.optString("resourceId") : String.valueOf(id), c);
        }
        if ("Answer".equalsIgnoreCase(c.optString("resourceType"))) {
            JSONObject a = store.table("answers").get(Long.parseLong(c.optString("resourceId", "0").isEmpty() ? "0" : c.optString("resourceId")));
            if (a != null) {
                a.put("commentCount", a.optInt("commentCount") + 1);
            }
        }
        return ok().put("commentWrapper", commentWrapper(c, false));
    }

    private JSONObject commentDelete(Exchange ex) throws JSONException {
        JSONObject c = store.table("comments").get(ex.longParam("commentId", -1));
        if (c == null) {
            return new JSONObject(error(404, "no such comment"));
        }
        c.put("status", -1);
        return ok();
    }

    private JSONObject commentPraise(Exchange ex) throws JSONException {
        long id = ex.longParam("commentId", -1);
        if (store.table("comments").get(id) == null) {
            return new JSONObject(error(404, "no such comment"));
        }
        if (store.like("Comment", String.valueOf(id), store.me(), true)) {
            social.event(owner("Comment", String.valueOf(id)), "like", "Comment", String.valueOf(id), null);
        }
        return ok().put("likeCount", store.likeCount("Comment", id));
    }

    private JSONObject replies(Exchange ex) throws JSONException {
        long parent = ex.longParam("commentId", 0);
        List<JSONObject> list = new ArrayList<>();
        if (parent > 0) {
            for (JSONObject r : store.rows("comments", r -> r.optLong("parentId") == parent && r.optInt("status") == 0)) {
                list.add(commentWrapper(r, false));
            }
        } else {
            for (JSONObject c : answerComments(ex.param("answerId"))) {
                list.add(commentWrapper(c, false));
            }
        }
        Collections.reverse(list);
        return page(ex, "commentWrappers", list);
    }

    private JSONObject commentDetail(Exchange ex) throws JSONException {
        JSONObject c = store.table("comments").get(ex.longParam("commentId", -1));
        if (c == null) {
            return ok().put("targetCommentAvailable", false);
        }
        JSONObject root = c.optLong("parentId") > 0 ? store.table("comments").get(c.optLong("parentId")) : c;
        return ok().put("commentWrapper", commentWrapper(root, true)).put("targetCommentAvailable", c.optInt("status") == 0);
    }

    private JSONObject likeAdd(Exchange ex) throws JSONException {
        String type = ex.param("resourceType", "");
        String id = ex.param("resourceId", "");
        if (id.isEmpty()) {
            return new JSONObject(error(400, "no resource"));
        }
        if (store.like(type, id, store.me(), true)) {
            social.event(owner(type, id), "like", type, id, null);
        }
        if ("Answer".equalsIgnoreCase(type)) {
            try {
                JSONObject a = store.table("answers").get(Long.parseLong(id));
                if (a != null) {
                    a.put("likeCount", store.likeCount(type, id));
                }
            } catch (NumberFormatException e) {
                // not a numeric id
            }
        }
        return ok().put("consumeReadTimes", 0).put("likeCount", store.likeCount(type, id));
    }

    private JSONObject likers(Exchange ex) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (Long uid : store.likers(ex.param("resourceType", ""), ex.param("resourceId", ""))) {
            JSONObject w = store.userWrapper(uid);
            if (w != null) {
                list.add(w);
            }
        }
        return page(ex, "userWrappers", list);
    }

    // ---- questions and answers ----

    private JSONObject questionWrapper(JSONObject q) throws JSONException {
        long id = q.getLong("questionId");
        JSONObject question = new JSONObject(q.toString());
        List<JSONObject> answers = store.rows("answers", a -> a.optLong("questionId") == id && a.optInt("status") == 0);
        question.put("answerCount", answers.size());
        JSONObject w = new JSONObject();
        w.put("question", question);
        w.put("userWrapper", store.userWrapper(q.optLong("userId")));
        JSONObject bw = store.bookWrapper(String.valueOf(q.optLong("bookId")));
        if (bw != null) {
            w.put("bookWrapper", bw);
            w.put("imageUrl", store.book(String.valueOf(q.optLong("bookId"))).optString("imageUrl"));
        }
        JSONObject best = null;
        for (JSONObject a : answers) {
            if (best == null || store.likeCount("Answer", a.getLong("answerId")) > store.likeCount("Answer", best.getLong("answerId"))) {
                best = a;
            }
        }
        if (best != null) {
            w.put("mostLikedAnswerWrapper", answerWrapper(best, false));
        }
        return w;
    }

    private List<JSONObject> questionWrappers(Predicate<JSONObject> filter) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject q : store.rows("questions", q -> q.optInt("status") == 0 && (filter == null || filter.test(q)))) {
            out.add(questionWrapper(q));
        }
        return out;
    }

    private JSONObject questions(Exchange ex, Predicate<JSONObject> filter) throws JSONException {
        return page(ex, "questionWrappers", questionWrappers(filter));
    }

    private JSONObject questionAdd(Exchange ex) throws JSONException {
        String text = ex.param("question", "");
        if (text.isEmpty()) {
            return new JSONObject(error(400, "empty question"));
        }
        long id = store.nextId();
        long now = System.currentTimeMillis();
        JSONObject q = new JSONObject();
        q.put("questionId", id);
        q.put("bookId", ex.longParam("bookId", 0));
        q.put("articleId", ex.longParam("articleId", 0));
        q.put("question", text);
        q.put("markText", ex.param("markText", ""));
        q.put("positionInfo", ex.param("positionInfo", ""));
        q.put("invitedUserUuids", ex.param("invitedUserUuids", ""));
        q.put("userId", store.me());
        q.put("answerCount", 0);
        q.put("viewCount", 0);
        q.put("status", 0);
        q.put("createTime", now);
        q.put("updateTime", now);
        synchronized (store) {
            store.table("questions").put(id, q);
        }
        return ok().put("question", q);
    }

    private JSONObject questionDetail(Exchange ex) throws JSONException {
        JSONObject q = store.table("questions").get(ex.longParam("questionId", -1));
        if (q == null) {
            return new JSONObject(error(404, "no such question"));
        }
        q.put("viewCount", q.optInt("viewCount") + 1);
        return ok().put("questionWrapper", questionWrapper(q));
    }

    JSONObject answerWrapper(JSONObject a, boolean withQuestion) throws JSONException {
        long id = a.getLong("answerId");
        JSONObject answer = new JSONObject(a.toString());
        JSONArray items = (JSONArray) answer.remove("items");
        answer.put("likeCount", store.likeCount("Answer", id));
        List<JSONObject> comments = answerComments(String.valueOf(id));
        answer.put("commentCount", comments.size());
        JSONObject w = new JSONObject();
        w.put("answer", answer);
        w.put("items", items == null ? new JSONArray() : items);
        w.put("userWrapper", store.userWrapper(a.optLong("userId")));
        w.put("currentUserLiked", store.liked("Answer", id, store.me()));
        if (withQuestion) {
            JSONObject q = store.table("questions").get(a.optLong("questionId"));
            if (q != null) {
                w.put("question", questionWrapper(q).getJSONObject("question"));
            }
        }
        JSONArray children = new JSONArray();
        for (int i = 0; i < comments.size() && i < 4; i++) {
            children.put(commentWrapper(comments.get(i), false));
        }
        w.put("children", children);
        return w;
    }

    private List<JSONObject> answerWrappers(Predicate<JSONObject> filter) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : store.rows("answers", a -> a.optInt("status") == 0 && filter.test(a))) {
            out.add(answerWrapper(a, true));
        }
        return out;
    }

    private JSONObject answerAdd(Exchange ex) throws JSONException {
        Object body = ex.bodyJson();
        if (!(body instanceof JSONObject)) {
            return new JSONObject(error(400, "no answer"));
        }
        JSONObject in = (JSONObject) body;
        JSONObject answer = in.optJSONObject("answer") == null ? new JSONObject() : in.getJSONObject("answer");
        long questionId = answer.optLong("questionId");
        if (questionId == 0 && in.optJSONObject("question") != null) {
            questionId = in.getJSONObject("question").optLong("questionId");
        }
        JSONObject q = store.table("questions").get(questionId);
        if (q == null) {
            return new JSONObject(error(404, "no such question"));
        }
        long id = answer.optLong("answerId");
        long now = System.currentTimeMillis();
        JSONObject row = id > 0 ? store.table("answers").get(id) : null;
        if (row == null) {
            id = store.nextId();
            row = new JSONObject();
            row.put("answerId", id);
            row.put("createTime", now);
        }
        row.put("questionId", questionId);
        row.put("bookId", q.optLong("bookId"));
        row.put("userId", store.me());
        row.put("status", 0);
        row.put("updateTime", now);
        JSONArray items = in.optJSONArray("items") == null ? new JSONArray() : in.getJSONArray("items");
        int words = 0;
        int images = 0;
        StringBuilder summary = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if ("Image".equals(item.optString("resourceType"))) {
                images++;
            } else {
                words += item.optString("text").length();
                summary.append(item.optString("text"));
            }
        }
        row.put("items", items);
        row.put("summary", summary.toString());
        row.put("wordCount", words);
        row.put("imageCount", images);
        synchronized (store) {
            store.table("answers").put(id, row);
        }
        return ok().put("answerWrapper", answerWrapper(row, true));
    }

    // ---- people ----

    private Predicate<JSONObject> othersThanMe() {
        long me = store.me();
        return u -> u.optLong("userId") != me;
    }

    private List<JSONObject> userWrappers(Predicate<JSONObject> filter) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        List<JSONObject> users;
        synchronized (store) {
            users = new ArrayList<>(store.users.values());
        }
        for (JSONObject u : users) {
            if (u.optInt("type") != -1 && filter.test(u)) {
                out.add(store.userWrapper(u.getLong("userId")));
            }
        }
        return out;
    }

    private List<JSONObject> userWrappersByUuid(java.util.Collection<String> uuids) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (String uuid : uuids) {
            JSONObject u = store.userByUuid(uuid);
            if (u != null) {
                out.add(store.userWrapper(u.getLong("userId")));
            }
        }
        return out;
    }

    private JSONObject follow(Exchange ex, boolean on) throws JSONException {
        String me = store.myUuid();
        if (me.isEmpty()) {
            return new JSONObject(error(401, "not signed in"));
        }
        StringBuilder mutual = new StringBuilder();
        for (String uuid : ex.listParam("uuids")) {
            if (store.userByUuid(uuid) == null || uuid.equals(me)) {
                continue;
            }
            if (on) {
                if (!store.following(me).contains(uuid)) {
                    social.event(store.userByUuid(uuid).optLong("userId"), "follow", "User", me, null);
                }
                store.follow(me, uuid);
                if (store.following(uuid).contains(me)) {
                    mutual.append(mutual.length() > 0 ? "," : "").append(uuid);
                }
            } else {
                store.unfollow(me, uuid);
            }
        }
        JSONObject r = ok();
        if (on) {
            r.put("mutualFollowUuids", mutual.toString());
        }
        return r;
    }

    private JSONObject me() throws JSONException {
        JSONObject u = store.userInfo(store.me());
        if (u == null) {
            return new JSONObject(error(401, "not signed in"));
        }
        return ok().put("user", u);
    }

    private JSONObject userEdit(Exchange ex) throws JSONException {
        JSONObject u = store.user(store.me());
        if (u == null) {
            return new JSONObject(error(401, "not signed in"));
        }
        if (ex.param("userName") != null && !ex.param("userName").equals(u.optString("userName"))) {
            // a user name may be changed once
            if (u.optBoolean("nameChanged") || store.userByName(ex.param("userName")) != null) {
                return new JSONObject(error(409, "user name cannot be changed"));
            }
            u.put("nameChanged", true);
        }
        for (String k : new String[]{"userName", "nickName", "introduction"}) {
            if (ex.param(k) != null) {
                u.put(k, ex.param(k));
            }
        }
        if (ex.param("gender") != null) {
            u.put("gender", ex.intParam("gender", 0));
        }
        JSONObject identity = u.optJSONObject("identity") == null ? new JSONObject() : u.getJSONObject("identity");
        if (ex.param("authTitle") != null) {
            identity.put("title", ex.param("authTitle"));
        }
        if (ex.param("authDescription") != null) {
            identity.put("description", ex.param("authDescription"));
        }
        u.put("identity", identity);
        for (Exchange.Part f : ex.files) {
            String path = "upload/" + store.nextId() + ".jpg";
            synchronized (store) {
                store.files.put(path, f.data);
            }
            if ("image".equals(f.name)) {
                u.put("imageUrl", Store.NOS + path);
            } else if ("background".equals(f.name)) {
                u.put("backgroundUrl", Store.NOS + path);
            }
        }
        u.put("updateTime", System.currentTimeMillis());
        return ok().put("user", store.userInfo(store.me()));
    }

    private JSONObject background(Exchange ex) throws JSONException {
        JSONObject u = store.user(store.me());
        if (u == null || ex.files.isEmpty()) {
            return new JSONObject(error(400, "no image"));
        }
        String path = "upload/" + store.nextId() + ".jpg";
        synchronized (store) {
            store.files.put(path, ex.files.get(0).data);
        }
        u.put("backgroundUrl", Store.NOS + path);
        return ok().put("backgroundUrl", Store.NOS + path);
    }

    private JSONObject snsInfo(Exchange ex) throws JSONException {
        JSONObject u = store.userByUuid(ex.param("uuid", store.myUuid()));
        if (u == null) {
            return new JSONObject(error(404, "no such user"));
        }
        return ok().put("userWrapper", store.userWrapper(u.getLong("userId")));
    }

    private JSONObject notify(Exchange ex) throws JSONException {
        synchronized (store) {
            JSONObject s = store.notifySettings.computeIfAbsent(store.me(), k -> {
                JSONObject o = new JSONObject();
                try {
                    o.put("all", true).put("commentReply", true).put("like", true).put("im", true);
                } catch (JSONException e) {
                    // plain values
                }
                return o;
            });
            if ("POST".equals(ex.method)) {
                for (String k : new String[]{"all", "commentReply", "like", "im"}) {
                    if (ex.param(k) != null) {
                        s.put(k, Boolean.parseBoolean(ex.param(k)) || "1".equals(ex.param(k)));
                    }
                }
            }
            return ok().put("notifyConfig", new JSONObject(s.toString()));
        }
    }

    /** The signed-in user's accounts: the one signed in with, then the ones bound to it ("accounts" rows). */
    private JSONObject accounts() throws JSONException {
        long me = store.me();
        JSONObject u = store.user(me);
        JSONArray a = new JSONArray();
        if (u != null && u.optInt("type") != -1) {
            a.put(account(u, u.optInt("accountType"), u.optString("userName")));
        }
        List<JSONObject> bound = store.rows("accounts", b -> b.optLong("userId") == me);
        Collections.reverse(bound);
        for (JSONObject b : bound) {
            a.put(b);
        }
        return ok().put("accounts", a);
    }

    /** An account of the user: a phone or mail account is shown by its id, Weibo and WeChat by the nickname. */
    private static JSONObject account(JSONObject u, int type, String accountId) throws JSONException {
        String name = type == 2 || type == 4 ? u.optString("nickName") : accountId;
        return new JSONObject().put("userId", u.optLong("userId")).put("accountId", accountId).put("type", type).put("nickName", name);
    }

    /**
     * Binds the account the app just signed in with (the body: {type, accountId, openId, ...},
     * AES-encrypted with the user's security key and base64-coded) to the signed-in user, in place
     * of one of the same type.
     */
    private JSONObject bind(Exchange ex) throws JSONException {
        long me = store.me();
        JSONObject u = store.user(me);
        if (u == null) {
            return new JSONObject(error(401, "not signed in"));
        }
        JSONObject body;
        try {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(javax.crypto.Cipher.DECRYPT_MODE,
                    new javax.crypto.spec.SecretKeySpec(store.securityKey().getBytes(java.nio.charset.StandardCharsets.UTF_8), "AES"),
                    new javax.crypto.spec.IvParameterSpec(new byte[16]));
            body = new JSONObject(new String(c.doFinal(java.util.Base64.getDecoder().decode(ex.bodyText().trim())),
                    java.nio.charset.StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONObject(error(400, "unreadable account"));
        }
        int type = body.optInt("type");
        String id = body.optString("openId", body.optString("accountId"));
        JSONObject a = account(u, type, id);
        synchronized (store) {
            unbindType(me, type);
            long rowId = store.nextId();
            store.table("accounts").put(rowId, a.put("id", rowId).put("createTime", System.currentTimeMillis()));
        }
        return ok().put("account", a);
    }

    /** Unbinds the signed-in user's account of the given type. */
    private JSONObject unbind(Exchange ex) throws JSONException {
        unbindType(store.me(), ex.intParam("type", -1));
        return ok();
    }

    private void unbindType(long userId, int type) {
        synchronized (store) {
            store.table("accounts").values().removeIf(b -> b.optLong("userId") == userId && b.optInt("type") == type);
        }
    }

    /**
     * Sign-in (plain stand-in): the user the sign-in host last let in, else a device user (type
     * -1) made once per stand-in.
     */
    private JSONObject login() throws JSONException {
        long id;
        synchronized (store) {
            Long pending = store.tokens.remove("pending");
            if (pending != null && store.user(pending) != null) {
                id = pending;
            } else if (store.me() != 0) {
                id = store.me();
            } else {
                JSONObject device = null;
                for (JSONObject u : store.users.values()) {
                    if (u.optInt("type") == -1) {
                        device = u;
                    }
                }
                if (device == null) {
                    device = store.newUser("device", "Reader", -1);
                }
                id = device.getLong("userId");
            }
            store.signIn(id);
        }
        return ok().put("user", store.userInfo(id));
    }

    private JSONObject register(Exchange ex) throws JSONException {
        String name = ex.param("userName", ex.param("nickName", "")); // the app's nickname screen sends only the nickname
        if (name.isEmpty() || store.userByName(name) != null) {
            return new JSONObject(error(409, "user name taken"));
        }
        JSONObject u = store.newUser(name, ex.param("nickName", name), 0);
        store.signIn(u.getLong("userId"));
        return ok().put("user", store.userInfo(u.getLong("userId")));
    }

    private JSONObject checkName(Exchange ex) throws JSONException {
        String name = ex.param("userName", "");
        if (name.isEmpty() || store.userByName(name) != null) {
            return new JSONObject(error(409, "user name taken"));
        }
        return ok();
    }

    // ---- uploads ----

    private JSONObject keep(Exchange ex, String kind, JSONObject answer) throws JSONException {
        store.keep(kind, ex.describe(), ex.body);
        return answer;
    }

    private JSONObject uploadImages(Exchange ex) throws JSONException {
        JSONArray urls = new JSONArray();
        for (Exchange.Part f : ex.files) {
            String path = "upload/" + store.nextId() + (f.fileName != null && f.fileName.contains(".") ? f.fileName.substring(f.fileName.lastIndexOf('.')) : ".jpg");
            synchronized (store) {
                store.files.put(path, f.data);
            }
            urls.put(Store.NOS + path);
        }
        if (ex.files.isEmpty() && ex.body.length > 0) {
            String path = "upload/" + store.nextId() + ".jpg";
            synchronized (store) {
                store.files.put(path, ex.body);
            }
            urls.put(Store.NOS + path);
        }
        JSONObject d = ex.describe();
        d.put("imageUrls", urls);
        store.keep("images", d, ex.body);
        return ok().put("imageUrls", urls);
    }

    /** OCR stand-in: keeps the picture and answers the text that the tesseract program reads in it. */
    private JSONObject ocr(Exchange ex) throws Exception {
        store.keep("ocr", ex.describe(), ex.body);
        java.io.File picture = java.io.File.createTempFile("ocr", ".jpg");
        try {
            java.nio.file.Files.write(picture.toPath(), ex.files.isEmpty() ? ex.body : ex.files.get(0).data);
            Process tesseract = new ProcessBuilder("tesseract", picture.getPath(), "stdout", "-l", "eng")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(tesseract.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).trim();
            tesseract.waitFor();
            return ok().put("text", text).put("result", new JSONArray());
        } finally {
            picture.delete();
        }
    }

    private static JSONObject unpaid() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("code", 402);
        o.put("msg", "payment is not available on the stand-in");
        return o;
    }
}
