package com.netease.snailread.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Security;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Inside Robolectric, where Conscrypt is the first security provider, the app's two kinds of
 * client still reach the stand-in over https and trust its certificate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackendStubRobolectricTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void httpsRequestsReachTheStandInBehindConscrypt() throws Exception {
        assertEquals("Conscrypt", Security.getProviders()[0].getName());
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url("https://api.example/book/info.json?bookId=1002").build()).execute()) {
            assertTrue(r.body().string().contains("Numbers for Gardeners"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL("https://nos.example/cover/1002.png").openConnection();
        try (InputStream in = conn.getInputStream()) {
            assertEquals(200, conn.getResponseCode());
            assertEquals(0x89, in.read());
        }
    }
}
