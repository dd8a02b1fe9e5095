package com.netease.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.http.core2.Converter2;
import com.netease.http.core2.ErrorInfo;
import com.netease.http.core2.ResultCallback2;
import com.netease.netparse.response.ResponseEntity;
import com.netease.snailread.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An RxJava request through the net client (NetClient's Retrofit, NetApi, UrlRequest) against the
 * back-end stand-in: the answer is mapped by the converter, and a failing code and an HTTP error
 * come back as ErrorInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlRequestTest {

    private BackendStub stub;

    static class Outcome<S> implements ResultCallback2<S, ErrorInfo> {
        volatile boolean done;
        S data;
        ErrorInfo error;

        @Override
        public void onSuccess(S data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onError(ErrorInfo err) {
            this.error = err;
            done = true;
        }
    }

    private static final Converter2<ResponseEntity, Integer> COUNT_BOOKS = new Converter2<ResponseEntity, Integer>() {
        @Override
        public Integer convert(ResponseEntity input) {
            return input.getJson().optJSONArray("bookWrappers").length();
        }
    };

    @Before
    public void setUp() {
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private static <S> Outcome<S> await(Outcome<S> outcome) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!outcome.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no answer", outcome.done);
        return outcome;
    }

    @Test
    public void answerIsMappedAndErrorsComeBackAsErrorInfo() throws Exception {
        Outcome<Integer> ok = new Outcome<Integer>();
        new UrlRequest<Integer>().withRelatedBooks("1001", 5).setConverter(COUNT_BOOKS).subscribe(ok);
        await(ok);
        assertEquals(null, ok.error);
        assertTrue(ok.data > 0);

        Outcome<Integer> failed = new Outcome<Integer>();
        new UrlRequest<Integer>().withGetUrl("/book/info.json?bookId=no-such-book").setConverter(COUNT_BOOKS).subscribe(failed);
        await(failed);
        assertNotNull(failed.error);
        assertEquals(404, failed.error.code);
        assertEquals("no such book", failed.error.data);

        Outcome<Integer> http = new Outcome<Integer>();
        new UrlRequest<Integer>().withGetUrl("/no/such/path.json").setConverter(COUNT_BOOKS).subscribe(http);
        await(http);
        assertEquals(404, http.error.code);
    }

    @Test
    public void cookiesHandedToARequestStayAsTheyWereWhileAnotherAnswerSavesMore() {
        com.netease.http.cache2.MemoryCookieJar jar = new com.netease.http.cache2.MemoryCookieJar();
        okhttp3.HttpUrl url = okhttp3.HttpUrl.parse("https://api.example/x.json");
        java.util.List<okhttp3.Cookie> sent = jar.loadForRequest(url);
        jar.saveFromResponse(url, java.util.Collections.singletonList(okhttp3.Cookie.parse(url, "sid=1")));
        assertEquals(0, sent.size());
        assertEquals(1, jar.loadForRequest(url).size());
    }
}
