package com.netease.snailread.backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.io.File;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.netease.eventstatis.net.ConnectionUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The back-end stand-in through ordinary HTTP clients (OkHttp and HttpURLConnection) that only
 * follow the JVM's proxy settings: the app's own https addresses reach it.
 */
public class BackendStubTest {
    private BackendStub stub;
    private OkHttpClient client;

    @Before
    public void setUp() {
        stub = BackendStub.start();
        client = new OkHttpClient();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private JSONObject get(String url) throws Exception {
        try (Response r = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    private JSONObject post(String url, RequestBody body) throws Exception {
        try (Response r = client.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    private static RequestBody empty() {
        return RequestBody.create(null, new byte[0]);
    }

    @Test
    public void bookInfoCatalogAndChapterComeFromTheSeededData() throws Exception {
        JSONObject info = get("https://api.example/book/info.json?bookId=1001");
        assertEquals(0, info.getInt("code"));
        JSONObject book = info.getJSONObject("bookWrapper").getJSONObject("book");
        assertEquals("The Lighthouse Keeper's Almanac", book.getString("title"));
        assertEquals("Mara Ellison", info.getJSONObject("bookWrapper").getJSONArray("authors").getJSONObject(0).getString("name"));

        JSONObject catalog = get("https://api.example/book/catalog.json?bookId=1001");
        assertEquals(book.getString("catalogKey"), catalog.getString("catalogKey"));
        JSONArray chapters = catalog.getJSONArray("catalog");
        assertEquals(3, chapters.length());
        assertEquals("100104", chapters.getJSONObject(2).getJSONArray("children").getJSONObject(0).getString("articleId"));

        // the personal key, then the chapter's cipher made with it
        String key = get("https://api.example/extra/key.json").getString("key");
        JSONObject cipher = get("https://api.example/book/cipher.json?bookId=1001&articleIds=100101")
                .getJSONArray("ciphers").getJSONObject(0);
        String contentKey = chapters.getJSONObject(0).getString("contentKey");
        assertEquals(contentKey, cipher.getString("contentKey"));
        String password = decrypt(key, cipher.getString("cipher"), cipher.getString("nonce"), stub.store().cipherIv());
        assertEquals(stub.store().chapterPassword("1001", "100101"), password);

        // the chapter file from the content host named by /extra/init.json, through HttpURLConnection
        String nos = get("https://api.example/extra/init.json").getJSONObject("commonConfig").getString("nosBaseUrl");
        HttpURLConnection conn = (HttpURLConnection) new URL(nos + contentKey).openConnection();
        byte[] zip = readAll(conn.getInputStream());
        assertEquals(200, conn.getResponseCode());
        String html = new String(unzipFirst(zip, password), StandardCharsets.UTF_8);
        assertTrue(html.contains("<h2>January: The Lamp</h2>"));
        assertTrue(html.contains("The lamp was lit at four"));
    }

    @Test
    public void followCommentAndLikeChangeWhatLaterListsReturn() throws Exception {
        // sign in through the sign-in host, then the app's token call
        post("https://login.example/interfaces/yd/pwdlogin.do",
                new FormBody.Builder().add("username", "pell@reader.example").add("password", "x").build());
        JSONObject me = post("https://api.example/login/token.json", empty()).getJSONObject("user");
        assertEquals("u-pell-0000000000000000000002003", me.getString("uuid"));

        assertFalse(get("https://api.example/follow/list.json").toString().contains("u-ilse-0000000000000000000002002"));
        post("https://api.example/follow/build.json?uuids=u-ilse-0000000000000000000002002", empty());
        JSONArray following = get("https://api.example/follow/list.json").getJSONArray("userWrappers");
        assertTrue(following.toString().contains("u-ilse-0000000000000000000002002"));
        post("https://api.example/follow/cancel.json?uuids=u-ilse-0000000000000000000002002", empty());
        assertFalse(get("https://api.example/follow/list.json").toString().contains("u-ilse-0000000000000000000002002"));

        JSONObject added = post("https://api.example/comment/add.json?resourceId=4002&resourceType=BookReview",
                new FormBody.Builder().add("content", "Spacing works.").build());
        long commentId = added.getJSONObject("commentWrapper").getJSONObject("comment").getLong("commentId");
        JSONArray comments = get("https://api.example/comment.json?resourceId=4002&resourceType=BookReview").getJSONArray("commentWrappers");
        assertEquals(1, comments.length());
        assertEquals("Spacing works.", comments.getJSONObject(0).getJSONObject("comment").getString("content"));

        post("https://api.example/like/add.json?resourceId=4002&resourceType=BookReview", empty());
        JSONObject review = get("https://api.example/bookreview/detail.json?bookReviewId=4002").getJSONObject("bookReviewWrapper");
        assertTrue(review.getBoolean("currentUserLiked"));
        assertEquals(1, review.getJSONObject("review").getInt("likeCount"));

        post("https://api.example/comment/del.json?commentId=" + commentId, empty());
        assertEquals(0, get("https://api.example/comment.json?resourceId=4002&resourceType=BookReview").getJSONArray("commentWrappers").length());
    }

    @Test
    public void uploadsAreKeptAndPathsNothingServesAreRecorded() throws Exception {
        byte[] picture = {1, 2, 3, 4, 5};
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", "a.png", RequestBody.create(MediaType.parse("image/png"), picture)).build();
        JSONObject r = post("https://api.example/tool/uploadimg.json", body);
        String url = r.getJSONArray("imageUrls").getString(0);
        try (Response back = client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(picture, back.body().bytes());
        }
        assertEquals(1, stub.store().received("images").size());

        // the app's own statistics connection (its own TLS context) posting a point
        HttpURLConnection stats = ConnectionUtils.openConnection("https://stats.example/pointValid.json");
        stats.setRequestMethod("POST");
        stats.setDoOutput(true);
        stats.getOutputStream().write("{\"point\":\"read\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, stats.getResponseCode());
        assertEquals("{\"point\":\"read\"}", new String(stub.store().uploaded("statistics").get(0), StandardCharsets.UTF_8));

        try (Response missing = client.newCall(new Request.Builder().url("https://api.example/no/such.json").build()).execute()) {
            assertEquals(404, missing.code());
        }
        assertNotNull(stub.store().received("unhandled").get(0));
    }

    @Test
    public void cloudUploadsArePostedKeptAndServedBack() throws Exception {
        byte[] zip = {7, 8, 9};
        JSONObject r = post("https://nos.example/crash/logs/r1.zip?offset=0&complete=true&context=tx-1",
                RequestBody.create(MediaType.parse("application/octet-stream"), zip));
        assertEquals("tx-1", r.getString("context"));
        assertEquals(3, r.getInt("offset"));
        assertArrayEquals(zip, stub.store().uploaded("cloud").get(0));
        try (Response back = client.newCall(new Request.Builder().url("https://nos.example/crash/logs/r1.zip").build()).execute()) {
            assertArrayEquals(zip, back.body().bytes());
        }
    }

    @Test
    public void wakeUpConfigIsBase64OfAFreshOrderList() throws Exception {
        String text;
        try (Response r = client.newCall(new Request.Builder().url("https://config.example/api/sdk/config/get?package=a.b").build()).execute()) {
            text = r.body().string();
        }
        JSONObject config = new JSONObject(new String(java.util.Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8));
        assertTrue(System.currentTimeMillis() - config.getLong("cacheTime") < 60000);
        assertTrue(config.getInt("firstInterval") > 0 && config.getInt("otherInterval") > 0);
        JSONObject order = config.getJSONArray("order").getJSONObject(0);
        assertEquals(stub.store().service("wakeup").getJSONArray("order").getJSONObject(0).getString("packageName"), order.getString("packageName"));
        assertFalse(order.getString("signature").isEmpty());
    }

    @Test
    public void updateOffersTheNewestStoredVersionWithADownload() throws Exception {
        JSONObject data = get("https://update.example/getAppUpdate.json?appId=YOUR_APP_ID&platform=android&version=0.9").getJSONObject("data");
        assertEquals(stub.store().newestVersion("YOUR_APP_ID").getString("version"), data.getString("version"));
        assertFalse("0.9".equals(data.getString("version")));
        try (Response apk = client.newCall(new Request.Builder().url(data.getString("url")).build()).execute()) {
            assertEquals(200, apk.code());
            assertTrue(apk.body().bytes().length > 0);
        }
    }

    @Test
    public void weixinCodeIsExchangedForAnAccessToken() throws Exception {
        String answer;
        try (Response r = client.newCall(new Request.Builder().url("https://api.weixin.qq.com/sns/oauth2/access_token"
                + "?appid=wx1&secret=s&code=wx-code-1&grant_type=authorization_code").build()).execute()) {
            answer = r.body().string();
        }
        com.netease.oauth.tencent.WechatAccessToken token = com.netease.oauth.tencent.WechatAccessToken.parseResponse(answer);
        assertFalse(token.accessToken.isEmpty());
        assertFalse(token.openId.isEmpty());
        assertEquals(7200, token.expiresIn);
    }

    @Test
    public void batchAnswersEachEntryInOrderAndReadsEncodedPostUrls() throws Exception {
        String followUrl = java.util.Base64.getEncoder().encodeToString("/follow/build.json?uuids=u-pell-0000000000000000000002003".getBytes(StandardCharsets.UTF_8));
        stub.store().signIn(2002);
        String body = "[ { \"url\": \"/book/info.json?bookId=1003\", \"method\": \"GET\" }, "
                + "{ \"url\": \"/book/catalog.json?bookId=9999\", \"method\": \"GET\" }, "
                + "{ \"url\": \"" + followUrl + "\", \"method\": \"POST\" } ]";
        try (Response r = client.newCall(new Request.Builder().url("https://api.example/batch")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute()) {
            JSONArray answers = new JSONArray(r.body().string());
            assertEquals(3, answers.length());
            assertEquals(200, answers.getJSONObject(0).getInt("status"));
            assertEquals("1003", new JSONObject(answers.getJSONObject(0).getString("body"))
                    .getJSONObject("bookWrapper").getJSONObject("book").getString("bookId"));
            // an unknown book is an error code in the body, as the app's JSON tasks read it
            assertEquals(404, new JSONObject(answers.getJSONObject(1).getString("body")).getInt("code"));
            assertEquals(0, new JSONObject(answers.getJSONObject(2).getString("body")).getInt("code"));
        }
        assertTrue(get("https://api.example/follow/list.json").toString().contains("u-pell-0000000000000000000002003"));
    }

    // ---- the app's decoding steps, written out for the check ----

    private static String decrypt(String key, String hex, String nonce, byte[] iv) throws Exception {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        byte[] plain = c.doFinal(data);
        byte[] xor = nonce.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < plain.length; i++) {
            plain[i] = (byte) (plain[i] ^ xor[i % xor.length]);
        }
        return new String(plain, StandardCharsets.UTF_8);
    }

    /** The chapter.html of a password-protected chapter archive, read the way the app reads it (zip4j). */
    private static byte[] unzipFirst(byte[] zip, String password) throws Exception {
        File f = File.createTempFile("chapter", ".zip");
        try {
            Files.write(f.toPath(), zip);
            ZipFile archive = new ZipFile(f, password.toCharArray());
            FileHeader header = archive.getFileHeader("chapter.html");
            assertTrue(header.isEncrypted());
            try (InputStream in = archive.getInputStream(header)) {
                return readAll(in);
            }
        } finally {
            f.delete();
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
