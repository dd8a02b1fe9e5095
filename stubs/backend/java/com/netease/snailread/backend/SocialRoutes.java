package com.netease.snailread.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in for the app's API server, second half: book lists, the recommendation feed, reading
 * time, the book-desk section, messages (the actions other users took on the signed-in user's
 * things: likes, comments, replies, follows) and the IM account. Reading time is billing: no paid
 * time is ever granted, only the free time everyone gets.
 */
final class SocialRoutes {
    private final Store store;
    private final ApiRoutes api;

    SocialRoutes(Store store, ApiRoutes api) {
        this.store = store;
        this.api = api;
    }

    private static JSONObject ok() throws JSONException {
        return Routes.ok();
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject(ApiRoutes.error(code, msg));
    }

    /** Returns the answer, or null when the path is not one of these. */
    JSONObject handle(Exchange ex, String p) throws Exception {
        switch (p) {
            // ---- book lists ----
            case "/booklist/user.json": return api.pageOf(ex, "bookListWrappers", bookLists(bl -> String.valueOf(bl.optLong("userId")).equals(ex.param("userId", String.valueOf(store.me())))
                    && (!ApiRoutes.isPrivate(bl) || bl.optLong("userId") == store.me())));
            case "/booklist/add.json": return bookListSave(ex, true);
            case "/booklist/update.json": return bookListSave(ex, false);
            case "/booklist/del.json": return bookListDelete(ex);
            case "/booklist/detail.json": return bookListDetail(ex);
            case "/booklist/item/add.json": return itemsAdd(ex, ex.listParam("bookListId"));
            case "/booklist/item/addto.json": return itemsAdd(ex, ex.listParam("bookListIds"));
            case "/booklist/item/del.json": return itemsDelete(ex);
            case "/booklist/item/list.json": return items(ex);
            case "/booklist/subscribe.json": return subscribe(ex);
            case "/booklist/subscribed.json": return subscribed(ex);
            case "/booklist/scope.json": return listsOfScope(ex);
            // ---- recommendation feed ----
            case "/recommend/user.json": return api.pageOf(ex, "recommendWrappers", userMoments(r -> String.valueOf(r.optLong("userId")).equals(ex.param("userId", String.valueOf(store.me())))
                    || store.user(r.optLong("userId")) != null && store.user(r.optLong("userId")).optString("uuid").equals(ex.param("userId"))));
            case "/recommend/followed.json": return followedFeed(ex);
            case "/recommend/followed/count.json": return ok().put("count", followed(ex.longParam("time", 0), ex.param("type")).size());
            case "/recommend/add.json": return recommendAdd(ex, ex.param("resourceType", "Text"), ex.param("resourceId", ""));
            case "/recommend/add/image.json": return recommendAdd(ex, "Image", "");
            case "/recommend/del.json": return recommendDelete(ex);
            case "/recommend/praise.json": return recommendPraise(ex);
            case "/recommend/detail.json": return recommendDetail(ex);
            case "/bookdesk/recommend.json": return bookDesk();
            // ---- reading time (billing: free time only) ----
            case "/readtime/quota.json": return quota();
            case "/readtime/free/get.json": return freeTimeGet();
            case "/readtime/sync.json": return readTimeSync(ex);
            case "/readtime/welfare.json": return ok().put("banners", new JSONArray());
            // ---- messages ----
            case "/message/push/sign.json": return sign();
            case "/message/notice.json": return notices(ex);
            case "/message/notice/new.json": return ok().put("count", 0).put("unreadCount", 0);
            case "/message/action.json": return actions(ex);
            case "/message/action/new.json": return ok().put("count", unread(null)).put("unreadCount", unread(null));
            case "/message/recent.json": return recent();
            // ---- IM account, user cards ----
            case "/user/nim/account.json": return nimAccount();
            case "/user/infos.json": return userInfos(ex);
            default:
                return null;
        }
    }

    // ---- book lists ----

    JSONObject bookListWrapper(JSONObject bl) throws JSONException {
        JSONObject e = new JSONObject();
        JSONArray items = bl.optJSONArray("items") == null ? new JSONArray() : bl.getJSONArray("items");
        JSONArray subs = bl.optJSONArray("subscribers");
        e.put("bookListId", bl.getLong("bookListId"));
        e.put("name", bl.optString("name"));
        e.put("description", bl.optString("description"));
        String cover = bl.optString("coverUrl", "");
        if (cover.isEmpty() && items.length() > 0) {
            JSONObject b = store.book(items.getJSONObject(0).optString("bookId"));
            cover = b == null ? "" : b.optString("imageUrl");
        }
        e.put("imageUrl", cover);
        e.put("privacy", ApiRoutes.isPrivate(bl));
        e.put("itemCount", items.length());
        e.put("subscribeCount", subs == null ? 0 : subs.length());
        e.put("createTime", bl.optLong("createTime"));
        e.put("updateTime", bl.optLong("updateTime"));
        e.put("type", bl.optInt("type"));
        e.put("modifiable", bl.optLong("userId") == store.me());
        JSONObject w = new JSONObject();
        w.put("bookList", e);
        w.put("creator", store.userInfo(bl.optLong("userId")));
        return w;
    }

    private List<JSONObject> bookLists(Predicate<JSONObject> filter) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject bl : store.rows("bookLists", filter)) {
            out.add(bookListWrapper(bl));
        }
        return out;
    }

    private JSONObject bookListSave(Exchange ex, boolean add) throws JSONException {
        Object body = ex.bodyJson();
        if (!(body instanceof JSONObject)) {
            return error(400, "no book list");
        }
        JSONObject in = (JSONObject) body;
        long now = System.currentTimeMillis();
        JSONObject bl;
        if (add) {
            bl = new JSONObject();
            bl.put("bookListId", store.nextId());
            bl.put("userId", store.me());
            bl.put("createTime", now);
            bl.put("type", 0);
            bl.put("items", new JSONArray());
        } else {
            bl = store.table("bookLists").get(in.optLong("bookListId"));
            if (bl == null || bl.optLong("userId") != store.me()) {
                return error(404, "no such book list of yours");
            }
        }
        for (String k : new String[]{"name", "description", "coverUrl"}) {
            if (in.has(k) && !in.isNull(k)) {
                bl.put(k, in.getString(k));
            }
        }
        if (in.has("privacy")) {
            bl.put("privacy", in.optBoolean("privacy"));
        }
        JSONArray items = in.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            addItem(bl, items.getJSONObject(i), now);
        }
        bl.put("updateTime", now);
        synchronized (store) {
            store.table("bookLists").put(bl.getLong("bookListId"), bl);
        }
        return ok().put("bookListWrapper", bookListWrapper(bl));
    }

    private void addItem(JSONObject bl, JSONObject item, long now) throws JSONException {
        String bookId = String.valueOf(item.optLong("bookId", 0) != 0 ? item.optLong("bookId") : item.optString("bookId"));
        if (store.book(bookId) == null) {
            return;
        }
        JSONArray items = bl.optJSONArray("items");
        if (items == null) {
            items = new JSONArray();
            bl.put("items", items);
        }
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString("bookId").equals(bookId)) {
                items.getJSONObject(i).put("remark", item.optString("remark", ""));
                items.getJSONObject(i).put("updateTime", now);
                return;
            }
        }
        JSONObject it = new JSONObject();
        it.put("bookId", bookId);
        it.put("remark", item.optString("remark", ""));
        it.put("type", item.optInt("type"));
        it.put("createTime", now);
        it.put("updateTime", now);
        items.put(it);
    }

    private JSONObject bookListDelete(Exchange ex) throws JSONException {
        JSONArray done = new JSONArray();
        synchronized (store) {
            for (String id : ex.listParam("bookListIds")) {
                JSONObject bl = store.table("bookLists").get(parse(id));
                if (bl != null && bl.optLong("userId") == store.me()) {
                    store.table("bookLists").remove(parse(id));
                    done.put(parse(id));
                } else if (bl != null && contains(bl.optJSONArray("subscribers"), store.me())) {
                    // another's list leaves the caller's favourites
                    JSONArray subs = bl.getJSONArray("subscribers");
                    for (int i = subs.length() - 1; i >= 0; i--) {
                        if (subs.optLong(i) == store.me()) {
                            subs.remove(i);
                        }
                    }
                    done.put(parse(id));
                }
            }
        }
        return ok().put("bookListIds", done);
    }

    private JSONObject bookListDetail(Exchange ex) throws JSONException {
        JSONObject bl = store.table("bookLists").get(ex.longParam("bookListId", -1));
        if (bl == null || (ApiRoutes.isPrivate(bl) && bl.optLong("userId") != store.me())) {
            return error(404, "no such book list");
        }
        return ok().put("bookListWrapper", bookListWrapper(bl));
    }

    private JSONObject itemsAdd(Exchange ex, List<String> listIds) throws JSONException {
        Object body = ex.bodyJson();
        JSONArray items = body instanceof JSONArray ? (JSONArray) body : new JSONArray();
        if (items.length() == 0 && ex.param("bookId") != null) {
            items.put(new JSONObject().put("bookId", ex.param("bookId")));
        }
        long now = System.currentTimeMillis();
        JSONArray done = new JSONArray();
        synchronized (store) {
            for (String id : listIds) {
                JSONObject bl = store.table("bookLists").get(parse(id));
                if (bl != null && bl.optLong("userId") == store.me()) {
                    for (int i = 0; i < items.length(); i++) {
                        addItem(bl, items.getJSONObject(i), now);
                    }
                    bl.put("updateTime", now);
                    done.put(parse(id));
                }
            }
        }
        return ok().put("bookListIds", done);
    }

    private JSONObject itemsDelete(Exchange ex) throws JSONException {
        JSONObject bl = store.table("bookLists").get(ex.longParam("bookListId", -1));
        if (bl == null || bl.optLong("userId") != store.me()) {
            return error(404, "no such book list of yours");
        }
        List<String> gone = ex.listParam("itemIds");
        synchronized (store) {
            JSONArray items = bl.optJSONArray("items") == null ? new JSONArray() : bl.getJSONArray("items");
            JSONArray kept = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                if (!gone.contains(items.getJSONObject(i).optString("bookId"))) {
                    kept.put(items.getJSONObject(i));
                }
            }
            bl.put("items", kept);
            bl.put("updateTime", System.currentTimeMillis());
        }
        return ok();
    }

    private JSONObject items(Exchange ex) throws JSONException {
        JSONObject bl = store.table("bookLists").get(ex.longParam("bookListId", -1));
        if (bl == null) {
            return error(404, "no such book list");
        }
        List<JSONObject> list = new ArrayList<>();
        JSONArray items = bl.optJSONArray("items") == null ? new JSONArray() : bl.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = new JSONObject(items.getJSONObject(i).toString());
            String bookId = it.getString("bookId");
            it.put("bookId", parse(bookId));
            it.put("bookListId", bl.getLong("bookListId"));
            list.add(new JSONObject().put("item", it).put("bookWrapper", store.bookWrapper(bookId)));
        }
        return api.pageOf(ex, "bookListItemWrappers", list);
    }

    private JSONObject subscribe(Exchange ex) throws JSONException {
        JSONObject bl = store.table("bookLists").get(ex.longParam("bookListId", -1));
        if (bl == null) {
            return error(404, "no such book list");
        }
        synchronized (store) {
            JSONArray subs = bl.optJSONArray("subscribers");
            if (subs == null) {
                subs = new JSONArray();
                bl.put("subscribers", subs);
            }
            if (!contains(subs, store.me())) {
                subs.put(store.me());
            }
        }
        return ok().put("subscribed", true);
    }

    private JSONObject subscribed(Exchange ex) throws JSONException {
        boolean all = !ex.listParam("bookListIds").isEmpty();
        for (String id : ex.listParam("bookListIds")) {
            JSONObject bl = store.table("bookLists").get(parse(id));
            all &= bl != null && contains(bl.optJSONArray("subscribers"), store.me());
        }
        return ok().put("subscribed", all);
    }

    /** The book lists in a scope of the user named by uuid (OWNER: theirs, else the ones they subscribed to). */
    private JSONObject listsOfScope(Exchange ex) throws JSONException {
        JSONObject u = store.userByUuid(ex.param("uuid", store.myUuid()));
        long user = u == null ? -1 : u.optLong("userId");
        boolean owner = ex.param("scope", "OWNER").equalsIgnoreCase("OWNER");
        JSONArray out = new JSONArray();
        for (JSONObject w : bookLists(bl -> owner ? bl.optLong("userId") == user && (!ApiRoutes.isPrivate(bl) || user == store.me())
                : contains(bl.optJSONArray("subscribers"), user))) {
            out.put(w);
        }
        return ok().put("bookLists", out);
    }

    private static boolean contains(JSONArray a, long v) {
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optLong(i) == v) {
                return true;
            }
        }
        return false;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    // ---- recommendation feed ----

    private JSONObject recommendWrapper(JSONObject r) throws JSONException {
        long id = r.getLong("recommendId");
        JSONObject rec = new JSONObject(r.toString());
        rec.remove("imageUrls");
        rec.put("likeCount", store.likeCount("Recommend", id));
        JSONObject w = new JSONObject();
        w.put("recommend", rec);
        w.put("user", store.userInfo(r.optLong("userId")));
        w.put("currentUserLiked", store.liked("Recommend", id, store.me()));
        w.put("commentCount", store.rows("comments", c -> c.optString("resourceId").equals(String.valueOf(id))
                && c.optString("resourceType").equalsIgnoreCase("Recommend") && c.optInt("status") == 0).size());
        JSONObject author = store.user(r.optLong("userId"));
        w.put("followType", author == null ? 0 : store.followType(store.myUuid(), author.optString("uuid")));
        String type = r.optString("resourceType");
        String res = r.optString("resourceId");
        switch (type) {
            case "Book":
                JSONObject bw = store.bookWrapper(res);
                if (bw != null) {
                    w.put("bookWrapper", bw);
                    w.put("readerCount", store.readerCount(res));
                }
                break;
            case "BookNote":
                JSONObject note = store.table("notes").get(parse(res));
                if (note != null && store.bookWrapper(note.optString("bookId")) != null) {
                    w.put("bookWrapper", store.bookWrapper(note.optString("bookId")));
                }
                break;
            case "BookReview":
                JSONObject rv = store.table("reviews").get(parse(res));
                if (rv != null) {
                    JSONObject review = api.reviewWrapper(rv);
                    w.put("bookReview", review.getJSONObject("review"));
                    w.put("currentUserLiked", review.get("currentUserLiked"));
                    // a review of one book shows that book
                    JSONArray items = review.getJSONArray("items");
                    for (int i = 0; i < items.length() && !w.has("bookWrapper"); i++) {
                        w.putOpt("bookWrapper", items.getJSONObject(i).optJSONObject("bookWrapper"));
                    }
                }
                break;
            case "Answer":
                JSONObject an = store.table("answers").get(parse(res));
                if (an != null) {
                    JSONObject answer = api.answerWrapper(an, true);
                    w.put("answer", answer.get("answer"));
                    w.putOpt("question", answer.opt("question"));
                    w.put("currentUserLiked", answer.get("currentUserLiked"));
                }
                break;
            case "UserGroup":
                // the readers I do not follow yet
                JSONArray people = new JSONArray();
                List<JSONObject> users;
                synchronized (store) {
                    users = new ArrayList<>(store.users.values());
                }
                for (JSONObject p : users) {
                    if (p.optInt("type") != -1 && p.optLong("userId") != store.me() && !store.following(store.myUuid()).contains(p.optString("uuid"))) {
                        people.put(store.userWrapper(p.getLong("userId")));
                    }
                }
                w.put("recommendUsers", people);
                break;
            case "BookGroup":
                // the books the people I follow keep on their shelves and I do not
                java.util.Set<String> bookIds = new java.util.LinkedHashSet<>();
                for (String uuid : store.following(store.myUuid())) {
                    JSONObject followed = store.userByUuid(uuid);
                    if (followed != null) {
                        bookIds.addAll(store.shelf(followed.getLong("userId")).keySet());
                    }
                }
                bookIds.removeAll(store.shelf(store.me()).keySet());
                JSONArray books = new JSONArray();
                for (String bookId : bookIds) {
                    if (store.bookWrapper(bookId) != null) {
                        books.put(store.bookWrapper(bookId));
                    }
                }
                w.put("bookWrappers", books);
                break;
            case "Banner":
                w.put("imageUrl", r.optString("imageUrl")).put("targetUrl", r.optString("targetUrl")).put("title", r.optString("recommend"));
                break;
            case "BookList":
                JSONObject bl = store.table("bookLists").get(parse(res));
                if (bl != null) {
                    w.put("bookListWrapper", bookListWrapper(bl));
                }
                break;
            case "User":
                JSONObject u = store.userByUuid(res);
                if (u != null) {
                    w.put("recommendUser", store.userWrapper(u.getLong("userId")));
                }
                break;
            case "Image":
                w.put("imageUrls", r.optJSONArray("imageUrls") == null ? new JSONArray() : r.getJSONArray("imageUrls"));
                break;
            default:
                break;
        }
        return w;
    }

    List<JSONObject> recommends(Predicate<JSONObject> filter) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : store.rows("recommends", r -> r.optInt("status") == 0 && filter.test(r))) {
            out.add(recommendWrapper(r));
        }
        return out;
    }

    /** A user's page: their recommends and their public reviews (once each, also when shared), newest first. */
    private List<JSONObject> userMoments(Predicate<JSONObject> theirs) throws JSONException {
        List<JSONObject> out = recommends(theirs);
        java.util.Set<String> shared = new java.util.HashSet<>();
        for (JSONObject w : out) {
            if ("BookReview".equals(w.getJSONObject("recommend").optString("resourceType"))) {
                shared.add(w.getJSONObject("recommend").optString("resourceId"));
            }
        }
        for (JSONObject rv : store.rows("reviews", rv -> !ApiRoutes.isPrivate(rv) && rv.optInt("status") == 0 && theirs.test(rv)
                && !shared.contains(String.valueOf(rv.optLong("bookReviewId"))))) {
            out.add(recommendWrapper(moment("BookReview", rv.getLong("bookReviewId"), rv.optLong("userId"), rv.optLong("createTime"), "")));
        }
        out.sort((x, y) -> Long.compare(y.optJSONObject("recommend").optLong("createTime"), x.optJSONObject("recommend").optLong("createTime")));
        return out;
    }

    /**
     * Feed entries of the people I follow (and mine), newer than "time" when it is given: the
     * reviews and answers they wrote, newest first, in the kinds the moments tab shows; a whole
     * feed then adds the readers to follow, the books to read and the store page's banners.
     */
    private List<JSONObject> followed(long since, String type) throws JSONException {
        java.util.Set<String> following = store.following(store.myUuid());
        Predicate<JSONObject> theirs = r -> {
            JSONObject u = store.user(r.optLong("userId"));
            return u != null && (following.contains(u.optString("uuid")) || r.optLong("userId") == store.me())
                    && r.optInt("status") == 0 && (since <= 0 || r.optLong("createTime") > since);
        };
        List<JSONObject> moments = new ArrayList<>();
        for (JSONObject rv : store.rows("reviews", rv -> !ApiRoutes.isPrivate(rv) && theirs.test(rv))) {
            moments.add(moment("BookReview", rv.getLong("bookReviewId"), rv.optLong("userId"), rv.optLong("createTime"), ""));
        }
        for (JSONObject a : store.rows("answers", theirs)) {
            moments.add(moment("Answer", a.getLong("answerId"), a.optLong("userId"), a.optLong("createTime"), ""));
        }
        moments.sort((x, y) -> Long.compare(y.optLong("createTime"), x.optLong("createTime")));
        if (since <= 0) {
            moments.add(moment("UserGroup", 0, 0, 0, "Readers to follow"));
            moments.add(moment("BookGroup", 0, 0, 0, "Read by the people you follow"));
            JSONArray modules = store.bookstore.optJSONArray("moduleWrappers");
            for (int i = 0; modules != null && i < modules.length(); i++) {
                JSONArray es = modules.getJSONObject(i).optJSONArray("entries");
                for (int j = 0; es != null && j < es.length(); j++) {
                    JSONObject e = es.getJSONObject(j);
                    if ("Banner".equals(e.optString("type"))) {
                        moments.add(moment("Banner", e.getLong("entryId"), 0, 0, e.optString("title"))
                                .put("imageUrl", e.optString("imageUrl")).put("targetUrl", e.optString("targetUrl")));
                    }
                }
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : moments) {
            JSONObject w = recommendWrapper(r);
            // a group with no one or nothing in it is left out
            boolean empty = w.has("recommendUsers") && w.getJSONArray("recommendUsers").length() == 0
                    || w.has("bookWrappers") && w.getJSONArray("bookWrappers").length() == 0;
            if (!empty && (type == null || type.isEmpty() || type.equalsIgnoreCase(r.optString("resourceType")))) {
                out.add(w);
            }
        }
        return out;
    }

    /** A feed entry about a thing of the store, as the recommends table keeps one. */
    private static JSONObject moment(String kind, long id, long userId, long time, String text) throws JSONException {
        return new JSONObject().put("recommendId", id).put("userId", userId).put("resourceType", kind)
                .put("resourceId", String.valueOf(id)).put("recommend", text).put("status", 0).put("createTime", time);
    }

    private JSONObject followedFeed(Exchange ex) throws JSONException {
        boolean sync = "true".equals(ex.param("sync"));
        List<JSONObject> list = followed(sync ? ex.longParam("time", 0) : 0, ex.param("type"));
        if (!sync && ex.longParam("time", 0) > 0) {
            long before = ex.longParam("time", 0);
            list.removeIf(w -> w.optJSONObject("recommend").optLong("createTime") >= before);
        }
        return api.pageOf(ex, "recommendWrappers", list);
    }

    private JSONObject recommendAdd(Exchange ex, String type, String resourceId) throws JSONException {
        if (store.me() == 0) {
            return error(401, "not signed in");
        }
        long id = store.nextId();
        JSONObject r = new JSONObject();
        r.put("recommendId", id);
        r.put("userId", store.me());
        r.put("resourceType", type);
        r.put("resourceId", resourceId);
        r.put("recommend", ex.param("content", ""));
        r.put("attachInfo", ex.param("extra", ""));
        r.put("status", 0);
        r.put("createTime", System.currentTimeMillis());
        if ("Image".equals(type)) {
            JSONArray urls = new JSONArray();
            for (String u : ex.listParam("imageUrls")) {
                urls.put(u);
            }
            // pictures sent with the text are kept and served like uploaded images
            for (Exchange.Part f : ex.files) {
                String path = "upload/" + store.nextId() + ".jpg";
                synchronized (store) {
                    store.files.put(path, f.data);
                }
                urls.put(Store.NOS + path);
            }
            r.put("imageUrls", urls);
        }
        synchronized (store) {
            store.table("recommends").put(id, r);
        }
        return ok().put("recommendWrapper", recommendWrapper(r));
    }

    private JSONObject recommendDelete(Exchange ex) throws JSONException {
        JSONArray done = new JSONArray();
        synchronized (store) {
            for (String id : ex.listParam("recommendIds")) {
                JSONObject r = store.table("recommends").get(parse(id));
                if (r != null && r.optLong("userId") == store.me()) {
                    r.put("status", -1);
                    done.put(parse(id));
                }
            }
        }
        return ok().put("recommendIds", done);
    }

    private JSONObject recommendPraise(Exchange ex) throws JSONException {
        long id = ex.longParam("recommendId", -1);
        JSONObject r = store.table("recommends").get(id);
        if (r == null) {
            return error(404, "no such recommendation");
        }
        if (store.like("Recommend", String.valueOf(id), store.me(), true)) {
            event(r.optLong("userId"), "like", "Recommend", String.valueOf(id), null);
        }
        return ok().put("praiseCount", store.likeCount("Recommend", id));
    }

    private JSONObject recommendDetail(Exchange ex) throws JSONException {
        JSONObject r = store.table("recommends").get(ex.longParam("recommendId", -1));
        if (r == null || r.optInt("status") != 0) {
            return error(404, "no such recommendation");
        }
        return ok().put("recommendWrapper", recommendWrapper(r));
    }

    private JSONObject bookDesk() throws JSONException {
        JSONArray books = new JSONArray();
        for (String id : store.bookIds()) {
            if (!store.shelf(store.me()).containsKey(id)) {
                books.put(store.bookWrapper(id));
            }
        }
        return ok().put("section", new JSONObject().put("title", "For your desk").put("moreLink", false).put("bookWrappers", books));
    }

    // ---- reading time ----

    /** The free time a claim grants once a day (the app names no amount): 30 minutes, in ms as the app counts. */
    private static final long FREE_TIME = 30L * 60 * 1000;

    /** The start of today as the app takes it (midnight at GMT+8): free time is by the day. */
    private static long today() {
        long now = System.currentTimeMillis();
        return now - (now + 8 * 3600 * 1000L) % (24 * 3600 * 1000L);
    }

    /** The signed-in user's reading time of today; a new day starts with none and the claim open. */
    private JSONObject readTime() throws JSONException {
        JSONObject t = store.readTimes.get(store.me());
        if (t == null || t.getLong("day") != today()) {
            t = new JSONObject().put("day", today()).put("leftTime", 0L).put("claimTime", 0L);
            store.readTimes.put(store.me(), t);
        }
        return t;
    }

    private JSONObject quota() throws JSONException {
        synchronized (store) {
            JSONObject t = readTime();
            JSONObject free = new JSONObject();
            free.put("createTime", t.getLong("day"));
            // the end of a bought period (free time is offered only without one): billing, none
            free.put("endTime", 0);
            free.put("lastTime", t.getLong("claimTime"));
            free.put("enabled", t.getLong("claimTime") == 0);
            return ok().put("freeTime", free);
        }
    }

    /** Reading time left (ms) of today, as the app takes it: {day start, left, end of a bought period}. */
    private static JSONObject range(long left) throws JSONException {
        return new JSONObject().put("timestamp", today()).put("leftTime", left).put("tradeEndTimestamp", 0);
    }

    private JSONObject freeTimeGet() throws JSONException {
        synchronized (store) {
            JSONObject t = readTime();
            if (t.getLong("claimTime") == 0) {
                t.put("claimTime", System.currentTimeMillis()).put("leftTime", t.getLong("leftTime") + FREE_TIME);
            }
            return ok().put("leftTime", range(t.getLong("leftTime"))).put("payTime", range(0));
        }
    }

    /** Takes the reading reported (records of seconds read) off the time left, and answers what is left. */
    private JSONObject readTimeSync(Exchange ex) throws JSONException {
        store.keep("readtime", ex.describe(), ex.body);
        synchronized (store) {
            JSONObject t = readTime();
            JSONArray records = ex.bodyJson() instanceof JSONArray ? (JSONArray) ex.bodyJson() : new JSONArray();
            for (int i = 0; i < records.length(); i++) {
                t.put("leftTime", Math.max(0, t.getLong("leftTime") - records.getJSONObject(i).optLong("readTimes") * 1000));
            }
            return ok().put("leftTime", range(t.getLong("leftTime"))).put("deviceTime", range(t.getLong("leftTime")));
        }
    }

    // ---- messages ----

    /** Notes an action of the signed-in user on something of another user, for that user's messages. */
    void event(long owner, String actionType, String resourceType, String resourceId, JSONObject comment) throws JSONException {
        if (owner == 0 || owner == store.me()) {
            return;
        }
        long id = store.nextId();
        JSONObject e = new JSONObject();
        e.put("id", id);
        e.put("owner", owner);
        e.put("from", store.me());
        e.put("actionType", actionType);
        e.put("resourceType", resourceType);
        e.put("resourceId", resourceId);
        e.put("createTime", System.currentTimeMillis());
        if (comment != null) {
            e.put("comment", comment);
        }
        synchronized (store) {
            store.table("events").put(id, e);
        }
    }

    private JSONObject actionItem(JSONObject e) throws JSONException {
        JSONObject msg = new JSONObject();
        msg.put("id", e.getLong("id"));
        msg.put("actionId", e.getLong("id"));
        msg.put("actionType", e.optString("actionType"));
        msg.put("resourceType", e.optString("resourceType"));
        msg.put("resourceId", e.optString("resourceId"));
        JSONObject c = "Comment".equals(e.optString("resourceType")) ? store.table("comments").get(parse(e.optString("resourceId"))) : null;
        msg.put("sourceType", c == null ? "" : c.optString("resourceType"));
        msg.put("createTime", e.optLong("createTime"));
        JSONObject item = new JSONObject();
        item.put("actionMessage", msg);
        item.put("actionUser", store.userInfo(e.optLong("from")));
        if (e.optJSONObject("comment") != null) {
            item.put("comment", e.getJSONObject("comment"));
        }
        if (c != null) {
            // a reply to a comment quotes the comment replied to; the reply is the replyComment.
            // A first comment on a book list or moment is the replyComment too, quoting nothing
            JSONObject parent = store.table("comments").get(c.optLong("repliedCommentId"));
            if ("reply".equals(e.optString("actionType")) && parent != null) {
                item.put("comment", parent).put("replyComment", c);
            } else if ("reply".equals(e.optString("actionType"))
                    && ("BookList".equals(c.optString("resourceType")) || "Recommend".equals(c.optString("resourceType")))) {
                item.remove("comment");
                item.put("replyComment", c);
            } else {
                item.put("comment", c);
            }
            resource(item, c.optString("resourceType"), c.optString("resourceId"));
        } else {
            resource(item, e.optString("resourceType"), e.optString("resourceId"));
        }
        return item;
    }

    /**
     * The resource an action names (or the one its comment is on), under the keys the app's
     * reminder rows read: the review, the book, the answer and its question, the recommendation.
     */
    private void resource(JSONObject item, String type, String resourceId) throws JSONException {
        long id = parse(resourceId);
        switch (type) {
            case "BookReview": {
                JSONObject rv = store.table("reviews").get(id);
                if (rv != null) {
                    item.put("bookReview", api.reviewWrapper(rv).getJSONObject("review"));
                }
                break;
            }
            case "Book":
                item.put("bookWrapper", store.bookWrapper(resourceId));
                break;
            case "Answer": {
                JSONObject a = store.table("answers").get(id);
                if (a != null) {
                    JSONObject w = api.answerWrapper(a, true);
                    item.put("answer", w.getJSONObject("answer")).put("question", w.optJSONObject("question"));
                }
                break;
            }
            case "Question":
                item.put("question", store.table("questions").get(id));
                break;
            case "Recommend": {
                JSONObject r = store.table("recommends").get(id);
                if (r != null) {
                    item.put("recommendWrapper", recommendWrapper(r));
                }
                break;
            }
            default:
                break;
        }
    }

    private List<JSONObject> events(String type) {
        long me = store.me();
        // all types: the reminders, which have no row for follows (they are the recent "follow" contact)
        return store.rows("events", e -> e.optLong("owner") == me
                && ((type == null || type.isEmpty()) && !"follow".equals(e.optString("actionType"))
                || e.optString("actionType").equalsIgnoreCase(type)
                || ("comment".equalsIgnoreCase(type) && e.optString("actionType").equalsIgnoreCase("reply"))));
    }

    /** The users who liked something of the signed-in user, latest first, each once. */
    List<JSONObject> likers() throws JSONException {
        java.util.LinkedHashSet<Long> from = new java.util.LinkedHashSet<>();
        for (JSONObject e : events("like")) {
            from.add(e.optLong("from"));
        }
        List<JSONObject> out = new ArrayList<>();
        for (Long id : from) {
            JSONObject w = store.userWrapper(id);
            if (w != null) {
                out.add(w);
            }
        }
        return out;
    }

    private int unread(String type) {
        long seen;
        synchronized (store) {
            Long s = store.tokens.get("seen:" + store.me());
            seen = s == null ? 0 : s;
        }
        int n = 0;
        for (JSONObject e : events(type)) {
            if (e.optLong("id") > seen) {
                n++;
            }
        }
        return n;
    }

    private JSONObject actions(Exchange ex) throws JSONException {
        long before = ex.longParam("time", 0);
        List<JSONObject> list = new ArrayList<>();
        int unread = unread(ex.param("type"));
        long newest = 0;
        for (JSONObject e : events(ex.param("type"))) {
            newest = Math.max(newest, e.optLong("id"));
            if (before <= 0 || e.optLong("createTime") < before) {
                list.add(actionItem(e));
            }
        }
        synchronized (store) {
            Long s = store.tokens.get("seen:" + store.me());
            store.tokens.put("seen:" + store.me(), Math.max(newest, s == null ? 0 : s));
        }
        JSONObject r = api.pageOf(ex, "actions", list);
        r.put("unreadCount", unread);
        return r;
    }

    private JSONObject notices(Exchange ex) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        synchronized (store) {
            for (JSONObject n : store.alerts) {
                if (n.has("messageId")) {
                    list.add(n);
                }
            }
        }
        JSONObject r = api.pageOf(ex, "notices", list);
        r.put("unreadCount", 0);
        return r;
    }

    private JSONObject recent() throws JSONException {
        JSONObject r = ok();
        for (String type : new String[]{"like", "comment", "follow"}) {
            List<JSONObject> es = events(type);
            if (!es.isEmpty()) {
                r.put(type, new JSONObject().put("count", unread(type)).put("last", actionItem(es.get(0))));
            }
        }
        return r;
    }

    private JSONObject sign() throws JSONException {
        long now = System.currentTimeMillis();
        long account = store.me();
        String nonce = ChapterPack.randomText(8);
        JSONObject s = new JSONObject();
        s.put("account", account);
        s.put("expireTime", now + 24L * 3600 * 1000);
        s.put("nonce", nonce);
        s.put("signature", Store.hash(account + nonce + now));
        return ok().put("sign", s);
    }

    private JSONObject nimAccount() throws JSONException {
        JSONObject u = store.user(store.me());
        if (u == null) {
            return error(401, "not signed in");
        }
        return ok().put("account", new JSONObject().put("accid", u.optString("uuid"))
                .put("token", Store.hash("nim" + u.optString("uuid"))).put("userId", u.getLong("userId")));
    }

    private JSONObject userInfos(Exchange ex) throws JSONException {
        JSONArray out = new JSONArray();
        String raw = ex.param("uuids", "").replace("[", "").replace("]", "").replace("\"", "");
        for (String uuid : Routes.split(raw)) {
            JSONObject u = store.userByUuid(uuid);
            if (u != null) {
                out.put(store.userInfo(u.getLong("userId")));
            }
        }
        return ok().put("userInfos", out);
    }
}
