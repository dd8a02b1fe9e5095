package com.netease.snailread.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's servers, data side: the in-memory store the stand-in answers from,
 * seeded from the JSON and PNG files in stubs/backend/data (on the test class path under
 * "backend/"): books with info, catalog and chapter text (packed as the app's chapter archives),
 * cover placeholders, users, follows, book lists, reviews, notes, questions, answers and comments.
 * The calls that add, edit, follow, like or delete change it; uploads are kept in {@link #log}.
 * All methods synchronize on the store.
 */
public final class Store {
    /** Host of chapter files and covers (the "nosBaseUrl" /extra/init.json hands out). */
    public static final String NOS = "https://nos.example/";

    final Map<String, JSONObject> books = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    final Map<Long, JSONObject> users = new LinkedHashMap<>();
    /** follower uuid -> followed uuids */
    final Map<String, Set<String>> follows = new LinkedHashMap<>();
    /** "type:id" -> user ids who liked it */
    final Map<String, Set<Long>> likes = new HashMap<>();
    /** generic tables: name -> id -> record */
    final Map<String, LinkedHashMap<Long, JSONObject>> tables = new HashMap<>();
    /** shelf and history entries per user: bookId -> entry {bookId,type,time} */
    final Map<Long, LinkedHashMap<String, JSONObject>> shelves = new HashMap<>();
    final Map<Long, LinkedHashMap<String, JSONObject>> histories = new HashMap<>();
    final Map<Long, Map<String, JSONObject>> readLogs = new HashMap<>();
    final Map<Long, JSONObject> notifySettings = new HashMap<>();
    /** reading time per user: {day, leftTime (ms), claimTime (0: free time not claimed that day)} */
    final Map<Long, JSONObject> readTimes = new HashMap<>();
    final Map<String, List<JSONObject>> logs = new LinkedHashMap<>();
    final Map<String, List<byte[]>> uploads = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final List<JSONObject> alerts = new ArrayList<>();
    /** fonts.json: the fonts /extra/font.json lists, each a font file of this machine ("source"). */
    final List<JSONObject> fonts = new ArrayList<>();
    JSONObject bookstore = new JSONObject();
    /** services.json: the app versions the update host offers, the wake-up config ... */
    JSONObject services = new JSONObject();

    /** The signed-in user (0: none / device); the stand-in serves one client at a time. */
    long sessionUser;
    /**
     * The personal key /extra/key.json hands out; chapter ciphers are made with it. It and the
     * archive passwords are the same on every run, so that what an app kept from an earlier run
     * still opens.
     */
    String securityKey = hash("back-end stand-in personal key").substring(0, 16);
    /**
     * The IV of chapter ciphers when the app's SecKeys.getAesDefaultIv() (native) cannot run here:
     * the stand-in's own choice, which {@link ShadowSecKeys} hands the app under Robolectric.
     */
    static final byte[] STAND_IN_IV = "stand-in iv 16b!".getBytes(StandardCharsets.US_ASCII);
    /** The IV the app's SecKeys uses; taken from SecKeys.getAesDefaultIv() when that can run. */
    byte[] cipherIv;
    private long nextId = 900000;

    private Store() {
    }

    /** A store seeded from the shipped data. */
    public static Store seeded() {
        Store s = new Store();
        try {
            s.seed();
        } catch (Exception e) {
            throw new IllegalStateException("backend seed data", e);
        }
        return s;
    }

    // ---- seed ----

    static byte[] readData(String name) throws IOException {
        InputStream in = Store.class.getClassLoader().getResourceAsStream("backend/" + name);
        if (in == null) {
            File f = new File(System.getProperty("backend.data", "stubs/backend/data"), name);
            if (!f.exists()) {
                return null;
            }
            in = new FileInputStream(f);
        }
        try {
            return Exchange.readAll(in);
        } finally {
            in.close();
        }
    }

    private static JSONObject readJson(String name) throws IOException, JSONException {
        byte[] data = readData(name);
        return data == null ? new JSONObject() : new JSONObject(new String(data, StandardCharsets.UTF_8));
    }

    private void seed() throws IOException, JSONException {
        byte[] cover = readData("covers/cover.png");
        byte[] avatar = readData("covers/avatar.png");
        JSONObject bookData = readJson("books.json");
        JSONArray list = bookData.optJSONArray("books");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject b = list.getJSONObject(i);
            String id = b.getString("bookId");
            byte[] own = readData("covers/" + id + ".png");
            files.put("cover/" + id + ".png", own != null ? own : cover);
            b.put("imageUrl", NOS + "cover/" + id + ".png");
            packBook(b);
            books.put(id, b);
        }
        bookstore = bookData.optJSONObject("bookstore") == null ? new JSONObject() : bookData.optJSONObject("bookstore");
        // the book template: the app's own default stylesheet (the build puts it at backend/template/style.css)
        files.put("template/book-template.zip", ChapterPack.zip(null, new String[]{"style.css"},
                new byte[][]{readData("template/style.css")}));

        JSONObject userData = readJson("users.json");
        JSONArray us = userData.optJSONArray("users");
        for (int i = 0; us != null && i < us.length(); i++) {
            JSONObject u = us.getJSONObject(i);
            u.put("imageUrl", NOS + "avatar/" + u.getLong("userId") + ".png");
            files.put("avatar/" + u.getLong("userId") + ".png", avatar != null ? avatar : cover);
            users.put(u.getLong("userId"), u);
        }
        JSONArray fs = userData.optJSONArray("follows");
        for (int i = 0; fs != null && i < fs.length(); i++) {
            JSONArray pair = fs.getJSONArray(i);
            follow(pair.getString(0), pair.getString(1));
        }
        JSONArray shelf = userData.optJSONArray("shelf");
        for (int i = 0; shelf != null && i < shelf.length(); i++) {
            JSONObject e = shelf.getJSONObject(i);
            shelfAdd(e.getLong("userId"), e.getString("bookId"), e.optInt("type", 0), false);
        }
        JSONArray al = userData.optJSONArray("alertMessages");
        for (int i = 0; al != null && i < al.length(); i++) {
            alerts.add(al.getJSONObject(i));
        }

        JSONArray fontList = readJson("fonts.json").optJSONArray("fonts");
        for (int i = 0; fontList != null && i < fontList.length(); i++) {
            JSONObject f = fontList.getJSONObject(i);
            File source = new File(f.getString("source"));
            if (source.isFile()) {
                f.put("size", source.length());
                f.put("zipUrl", NOS + "font/" + f.getLong("id") + ".zip");
                fonts.add(f);
            }
        }

        services = readJson("services.json");
        JSONArray versions = services.optJSONArray("appVersions");
        for (int i = 0; versions != null && i < versions.length(); i++) {
            JSONObject v = versions.getJSONObject(i);
            files.put(v.getString("file"), ("stand-in package " + v.getString("appId") + " " + v.getString("version"))
                    .getBytes(StandardCharsets.UTF_8));
        }

        JSONObject social = readJson("social.json");
        for (Iterator<String> it = social.keys(); it.hasNext(); ) {
            String table = it.next();
            if (table.equals("likes")) {
                continue;
            }
            JSONArray rows = social.optJSONArray(table);
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                long id = row.getLong(idField(table));
                table(table).put(id, row);
                nextId = Math.max(nextId, id + 1);
            }
        }
        JSONArray likeList = social.optJSONArray("likes");
        if (likeList != null) {
            for (int i = 0; i < likeList.length(); i++) {
                JSONObject l = likeList.getJSONObject(i);
                like(l.getString("resourceType"), l.getString("resourceId"), l.getLong("userId"), true);
            }
        }
    }

    static String idField(String table) {
        switch (table) {
            case "reviews": return "bookReviewId";
            case "notes": return "bookNoteId";
            case "questions": return "questionId";
            case "answers": return "answerId";
            case "comments": return "commentId";
            case "bookLists": return "bookListId";
            case "bookmarks": return "bookMarkId";
            case "recommends": return "recommendId";
            case "likes": return "likeId";
            default: return "id";
        }
    }

    /** Builds catalog, content keys, passwords and the chapter archives of one seeded book. */
    private void packBook(JSONObject b) throws JSONException {
        String bookId = b.getString("bookId");
        JSONArray chapters = b.getJSONArray("chapters");
        long words = 0;
        StringBuilder catalogText = new StringBuilder();
        for (int i = 0; i < chapters.length(); i++) {
            JSONObject ch = chapters.getJSONObject(i);
            words += packChapter(bookId, ch, catalogText);
        }
        b.put("wordCount", words);
        b.put("catalogKey", hash(catalogText.toString()));
    }

    private long packChapter(String bookId, JSONObject ch, StringBuilder catalogText) throws JSONException {
        String articleId = ch.getString("articleId");
        StringBuilder html = new StringBuilder();
        html.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>")
                .append(escape(ch.getString("title"))).append("</title></head><body>\n<h2>")
                .append(escape(ch.getString("title"))).append("</h2>\n");
        long words = 0;
        JSONArray ps = ch.optJSONArray("paragraphs");
        for (int j = 0; ps != null && j < ps.length(); j++) {
            String p = ps.getString(j);
            words += p.length();
            html.append("<p id=\"p").append(j + 1).append("\">").append(escape(p)).append("</p>\n");
        }
        // a chapter's picture: its own paragraph, the file next to chapter.html in the archive
        String image = ch.optString("image", null);
        if (image != null) {
            html.append("<p><img src=\"").append(escape(image)).append("\"/></p>\n");
        }
        html.append("</body></html>\n");
        String contentKey = "chapter/" + bookId + "/" + articleId + "-" + hash(html.toString()).substring(0, 8) + ".zip";
        String password = hash("chapter password/" + contentKey).substring(0, 16);
        byte[] zip = image == null
                ? ChapterPack.zip(password, new String[]{"chapter.html"},
                        new byte[][]{html.toString().getBytes(StandardCharsets.UTF_8)})
                : ChapterPack.zip(password, new String[]{"chapter.html", image},
                        new byte[][]{html.toString().getBytes(StandardCharsets.UTF_8), picture()});
        files.put(contentKey, zip);
        passwords.put(bookId + "/" + articleId, password);
        ch.put("contentKey", contentKey);
        ch.put("wordCount", words);
        if (!ch.has("uuid")) {
            ch.put("uuid", hash(bookId + "/" + articleId).substring(0, 16));
        }
        catalogText.append(articleId).append(':').append(ch.getString("title")).append(':').append(contentKey).append(';');
        JSONArray children = ch.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            words += packChapter(bookId, children.getJSONObject(i), catalogText);
        }
        return words;
    }

    /** Colour of the placeholder picture a chapter's "image" names (a 120x80 PNG of it alone). */
    public static final int PICTURE_COLOR = 0xFF2E7DA8;

    /** A chapter picture: a plain placeholder, one solid rectangle, made here as a PNG. */
    static byte[] picture() {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(120, 80, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, PICTURE_COLOR);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException("chapter picture", e);
        }
        return out.toByteArray();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- ids, tables, logs ----

    synchronized long nextId() {
        return nextId++;
    }

    synchronized LinkedHashMap<Long, JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** Rows of a table, newest first, that pass the filter. */
    synchronized List<JSONObject> rows(String table, java.util.function.Predicate<JSONObject> filter) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : table(table).values()) {
            if (filter == null || filter.test(o)) {
                out.add(o);
            }
        }
        Collections.reverse(out);
        return out;
    }

    /** Keeps what a request carried (an upload, a statistics point, a crash report ...). */
    public synchronized void log(String kind, JSONObject entry) {
        logs.computeIfAbsent(kind, k -> new ArrayList<>()).add(entry);
    }

    synchronized void keep(String kind, JSONObject entry, byte[] data) {
        log(kind, entry);
        uploads.computeIfAbsent(kind, k -> new ArrayList<>()).add(data);
    }

    /**
     * What was received under a kind: "crash", "statistics", "actions", "feedback", "images",
     * "ocr", "tracking", "startup", "exceptions", "unhandled", "errors", "requests".
     */
    public synchronized List<JSONObject> received(String kind) {
        List<JSONObject> l = logs.get(kind);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    /** The raw bodies kept for a kind of upload, in the order received. */
    public synchronized List<byte[]> uploaded(String kind) {
        List<byte[]> l = uploads.get(kind);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    // ---- books ----

    public synchronized JSONObject book(String bookId) {
        return bookId == null ? null : books.get(bookId);
    }

    public synchronized List<String> bookIds() {
        return new ArrayList<>(books.keySet());
    }

    /** The "bookWrapper" JSON BookWrapper reads. */
    synchronized JSONObject bookWrapper(String bookId) throws JSONException {
        JSONObject b = books.get(bookId);
        if (b == null) {
            return null;
        }
        JSONObject book = new JSONObject();
        String[] keys = {"uuid", "bookId", "title", "description", "imageUrl", "isbn", "catalogKey", "wordCount",
                "publishTime", "publisher", "bookType", "pages", "pack", "texture", "format", "buyUrl", "status",
                "defaultQuestionId", "updateTime", "createTime", "costCoins"};
        for (String k : keys) {
            if (b.has(k)) {
                book.put(k, b.get(k));
            }
        }
        if (!book.has("uuid")) {
            book.put("uuid", hash("book" + bookId).substring(0, 16));
        }
        JSONObject w = new JSONObject();
        w.put("book", book);
        w.put("category", b.optJSONObject("category"));
        w.put("authors", b.optJSONArray("authors"));
        w.put("provider", b.optJSONObject("provider"));
        w.put("readerCount", readerCount(bookId));
        return w;
    }

    synchronized int readerCount(String bookId) {
        int n = 0;
        for (LinkedHashMap<String, JSONObject> s : histories.values()) {
            if (s.containsKey(bookId)) {
                n++;
            }
        }
        for (Map.Entry<Long, LinkedHashMap<String, JSONObject>> s : shelves.entrySet()) {
            LinkedHashMap<String, JSONObject> h = histories.get(s.getKey());
            if (s.getValue().containsKey(bookId) && (h == null || !h.containsKey(bookId))) {
                n++;
            }
        }
        return n;
    }

    /** The catalog in the tree form entity.Chapter reads. */
    synchronized JSONArray catalog(String bookId) throws JSONException {
        JSONObject b = books.get(bookId);
        return b == null ? new JSONArray() : catalogOf(b.getJSONArray("chapters"));
    }

    private static JSONArray catalogOf(JSONArray chapters) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < chapters.length(); i++) {
            JSONObject ch = chapters.getJSONObject(i);
            JSONObject c = new JSONObject();
            c.put("articleId", ch.getString("articleId"));
            c.put("uuid", ch.optString("uuid"));
            c.put("title", ch.getString("title"));
            c.put("contentKey", ch.getString("contentKey"));
            c.put("wordCount", ch.optLong("wordCount"));
            c.put("needPay", ch.optBoolean("needPay", false));
            JSONArray children = ch.optJSONArray("children");
            if (children != null && children.length() > 0) {
                c.put("children", catalogOf(children));
            }
            out.put(c);
        }
        return out;
    }

    /** Every chapter of a book, the nested ones included, in reading order. */
    synchronized List<JSONObject> chapters(String bookId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONObject b = books.get(bookId);
        if (b != null) {
            collect(b.getJSONArray("chapters"), out);
        }
        return out;
    }

    private static void collect(JSONArray chapters, List<JSONObject> out) throws JSONException {
        for (int i = 0; i < chapters.length(); i++) {
            JSONObject ch = chapters.getJSONObject(i);
            out.add(ch);
            JSONArray children = ch.optJSONArray("children");
            if (children != null) {
                collect(children, out);
            }
        }
    }

    /** The archive password of a chapter (for tests that open an archive themselves). */
    public synchronized String chapterPassword(String bookId, String articleId) {
        return passwords.get(bookId + "/" + articleId);
    }

    /** A section of services.json (empty when missing). */
    public synchronized JSONObject service(String name) {
        JSONObject o = services.optJSONObject(name);
        return o == null ? new JSONObject() : o;
    }

    /** The newest of the app's versions in services.json, or null when it has none. */
    public synchronized JSONObject newestVersion(String appId) {
        JSONObject newest = null;
        JSONArray versions = services.optJSONArray("appVersions");
        for (int i = 0; versions != null && i < versions.length(); i++) {
            JSONObject v = versions.optJSONObject(i);
            if (v != null && appId.equals(v.optString("appId"))
                    && (newest == null || compareVersions(newest.optString("version"), v.optString("version")) < 0)) {
                newest = v;
            }
        }
        return newest;
    }

    /** Dot-separated versions by number per part (a missing or odd part counts 0): <0, 0, >0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public synchronized byte[] file(String path) {
        byte[] data = files.get(path);
        if (data == null && path.startsWith("font/")) {
            data = fontZip(path);
        }
        return data;
    }

    /** The zip the app's font download unpacks: the font's file, zipped on the first request. */
    private byte[] fontZip(String path) {
        for (JSONObject f : fonts) {
            if ((NOS + path).equals(f.optString("zipUrl"))) {
                try {
                    File source = new File(f.getString("source"));
                    byte[] ttf = java.nio.file.Files.readAllBytes(source.toPath());
                    byte[] zip = ChapterPack.zip(null, new String[]{source.getName()}, new byte[][]{ttf});
                    files.put(path, zip);
                    return zip;
                } catch (IOException | JSONException e) {
                    return null;
                }
            }
        }
        return null;
    }

    synchronized JSONArray fonts() {
        return new JSONArray(fonts);
    }

    public synchronized String securityKey() {
        return securityKey;
    }

    /** The IV for chapter ciphers: the app's own SecKeys.getAesDefaultIv() if it runs here. */
    public synchronized byte[] cipherIv() {
        if (cipherIv == null) {
            try {
                Class<?> c = Class.forName("com.netease.snailread.book.var.SecKeys");
                Object iv = c.getMethod("getAesDefaultIv").invoke(null);
                if (iv instanceof byte[] && ((byte[]) iv).length == 16) {
                    cipherIv = (byte[]) iv;
                }
            } catch (Throwable e) {
                // SecKeys not in this build or its native part not loadable here
            }
            if (cipherIv == null) {
                cipherIv = STAND_IN_IV.clone();
            }
        }
        return cipherIv;
    }

    public synchronized void setCipherIv(byte[] iv) {
        cipherIv = iv;
    }

    // ---- users ----

    public synchronized JSONObject user(long userId) {
        return users.get(userId);
    }

    synchronized JSONObject userByUuid(String uuid) {
        for (JSONObject u : users.values()) {
            if (u.optString("uuid").equals(uuid)) {
                return u;
            }
        }
        return null;
    }

    synchronized JSONObject userByName(String name) {
        for (JSONObject u : users.values()) {
            if (u.optString("userName").equalsIgnoreCase(name)) {
                return u;
            }
        }
        return null;
    }

    public synchronized long sessionUser() {
        return sessionUser;
    }

    public synchronized void signIn(long userId) {
        sessionUser = userId;
    }

    /** The user a request acts for: the signed-in one, or 0. */
    synchronized long me() {
        return sessionUser;
    }

    synchronized String myUuid() {
        JSONObject u = users.get(sessionUser);
        return u == null ? "" : u.optString("uuid");
    }

    /** A new user made by sign-in or registration. */
    synchronized JSONObject newUser(String userName, String nickName, int type) throws JSONException {
        long id = nextId();
        JSONObject u = new JSONObject();
        u.put("userId", id);
        u.put("uuid", hash("user" + id));
        u.put("userName", userName);
        u.put("nickName", nickName);
        u.put("gender", 0);
        u.put("introduction", "");
        u.put("type", type);
        u.put("status", 0);
        u.put("authUser", false);
        u.put("createTime", System.currentTimeMillis());
        u.put("updateTime", System.currentTimeMillis());
        u.put("imageUrl", NOS + "avatar/" + id + ".png");
        byte[] avatar = files.get("avatar/" + users.keySet().stream().findFirst().orElse(0L) + ".png");
        if (avatar != null) {
            files.put("avatar/" + id + ".png", avatar);
        }
        users.put(id, u);
        return u;
    }

    /** The "user" JSON UserInfo reads. */
    synchronized JSONObject userInfo(long userId) throws JSONException {
        JSONObject u = users.get(userId);
        if (u == null) {
            return null;
        }
        JSONObject o = new JSONObject();
        String[] keys = {"userId", "uuid", "userName", "nickName", "gender", "imageUrl", "introduction", "type",
                "status", "authUser", "createTime", "updateTime"};
        for (String k : keys) {
            if (u.has(k)) {
                o.put(k, u.get(k));
            }
        }
        return o;
    }

    /** The "userWrapper" JSON UserWrapper reads; followType is as seen by the signed-in user. */
    synchronized JSONObject userWrapper(long userId) throws JSONException {
        JSONObject u = users.get(userId);
        if (u == null) {
            return null;
        }
        String uuid = u.optString("uuid");
        JSONObject identity = new JSONObject();
        JSONObject seeded = u.optJSONObject("identity");
        identity.put("userId", userId);
        identity.put("title", seeded == null ? "" : seeded.optString("title"));
        identity.put("description", seeded == null ? "" : seeded.optString("description"));
        identity.put("type", seeded == null ? 0 : seeded.optInt("type"));
        identity.put("backgroundUrl", u.optString("backgroundUrl", ""));
        identity.put("followCount", following(uuid).size());
        identity.put("followerCount", followers(uuid).size());
        identity.put("reviewCount", rows("reviews", r -> r.optLong("userId") == userId).size());
        identity.put("recommendCount", 0);
        JSONObject w = new JSONObject();
        w.put("user", userInfo(userId));
        w.put("userIdentity", identity);
        w.put("followType", followType(myUuid(), uuid));
        return w;
    }

    /** As the app reads it (follow buttons, follow lists): -1 I don't follow them, 0 I follow them, 1 both follow. */
    synchronized int followType(String me, String other) {
        if (!following(me).contains(other)) {
            return -1;
        }
        return following(other).contains(me) ? 1 : 0;
    }

    synchronized Set<String> following(String uuid) {
        Set<String> s = follows.get(uuid);
        return s == null ? new LinkedHashSet<>() : new LinkedHashSet<>(s);
    }

    synchronized List<String> followers(String uuid) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : follows.entrySet()) {
            if (e.getValue().contains(uuid)) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    public synchronized void follow(String follower, String followed) {
        follows.computeIfAbsent(follower, k -> new LinkedHashSet<>()).add(followed);
    }

    synchronized void unfollow(String follower, String followed) {
        Set<String> s = follows.get(follower);
        if (s != null) {
            s.remove(followed);
        }
    }

    // ---- likes ----

    synchronized boolean like(String type, String id, long userId, boolean on) {
        Set<Long> s = likes.computeIfAbsent(type + ":" + id, k -> new LinkedHashSet<>());
        return on ? s.add(userId) : s.remove(userId);
    }

    synchronized int likeCount(String type, Object id) {
        Set<Long> s = likes.get(type + ":" + id);
        return s == null ? 0 : s.size();
    }

    synchronized boolean liked(String type, Object id, long userId) {
        Set<Long> s = likes.get(type + ":" + id);
        return s != null && s.contains(userId);
    }

    synchronized List<Long> likers(String type, Object id) {
        Set<Long> s = likes.get(type + ":" + id);
        return s == null ? new ArrayList<>() : new ArrayList<>(s);
    }

    // ---- shelf ----

    synchronized LinkedHashMap<String, JSONObject> shelf(long userId) {
        return shelves.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    synchronized LinkedHashMap<String, JSONObject> history(long userId) {
        return histories.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    synchronized void shelfAdd(long userId, String bookId, int type, boolean history) throws JSONException {
        JSONObject e = new JSONObject();
        e.put("bookId", bookId);
        e.put("type", type);
        e.put("updateTime", System.currentTimeMillis());
        LinkedHashMap<String, JSONObject> m = history ? history(userId) : shelf(userId);
        m.remove(bookId);
        m.put(bookId, e);
    }
}
