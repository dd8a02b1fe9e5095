package com.netease.snailread.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.snailread.book.archive.ArchiveEntry;
import com.netease.snailread.book.var.SecKeys;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Security;
import java.util.Collection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Inside Robolectric, where Conscrypt is the first security provider: the app's two kinds of
 * client reach the stand-in over https, and a chapter it serves opens the way the app's
 * EpubParser opens one (SecKeys.decrypt for the archive password, then ArchiveEntry).
 */
@RunWith(RobolectricTestRunner.class)
public class BackendStubRobolectricTest {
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

    @Test
    public void chapterFromTheStandInOpensThroughTheAppsDecryptionAndArchive() throws Exception {
        assertEquals("Conscrypt", Security.getProviders()[0].getName());
        String key = get("https://api.example/extra/key.json").getString("key");
        JSONObject cipher = get("https://api.example/book/cipher.json?bookId=1001&articleIds=100102")
                .getJSONArray("ciphers").getJSONObject(0);

        // the chapter file, as HttpURLConnection fetches it
        HttpURLConnection conn = (HttpURLConnection) new URL(Store.NOS + cipher.getString("contentKey")).openConnection();
        File file = File.createTempFile("chapter", ".zip");
        try (InputStream in = conn.getInputStream()) {
            Files.write(file.toPath(), readAll(in));
        }

        String password = SecKeys.decrypt(key, cipher.getString("cipher"), cipher.getString("nonce"));
        ArchiveEntry source = ArchiveEntry.get(file.getPath());
        source.setPassword(password);
        assertTrue(source.isValid() && source.isDirectory());
        Collection<ArchiveEntry> entries = source.listEntries();
        assertEquals(1, entries.size());
        ArchiveEntry html = entries.iterator().next();
        assertEquals("chapter.html", html.getName());
        try (InputStream in = html.getInputStream()) {
            assertTrue(new String(readAll(in), StandardCharsets.UTF_8).contains("The supply boat came on the second Tuesday"));
        }
        source.close(true);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
