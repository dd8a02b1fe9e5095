package com.netease.http.observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.netease.http.core2.Converter2;
import com.netease.http.core2.ErrorInfo;
import com.netease.http.core2.ResultCallback2;
import com.netease.net.api.NetApi;
import com.netease.net.entity.CodeMsgResponse;
import com.netease.netparse.converter.JsonConverterFactory;
import com.netease.netparse.response.ResponseEntity;
import com.netease.snailread.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Observable;

/**
 * An RxJava request of the net API (Retrofit with the app's JSON converter, against the back-end
 * stand-in) through ApiRequest: the answer is mapped by the converter, and a failed code, an HTTP
 * error and an unreachable server come back as ErrorInfo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiRequestTest {

    private BackendStub stub;
    private NetApi api;

    static class Request<S> extends ApiRequest<S> {
        Request<S> with(Observable<CodeMsgResponse> observable) {
            setObservable(observable);
            return this;
        }
    }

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

    @Before
    public void setUp() {
        stub = BackendStub.start();
        api = new Retrofit.Builder()
                .baseUrl("https://p.du.163.com")
                .client(new OkHttpClient())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(JsonConverterFactory.create())
                .build()
                .create(NetApi.class);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private static <S> Outcome<S> run(Observable<CodeMsgResponse> observable, Converter2<ResponseEntity, S> converter) throws Exception {
        Outcome<S> outcome = new Outcome<S>();
        new Request<S>().with(observable).setConverter(converter).subscribe(outcome);
        long end = System.currentTimeMillis() + 15000;
        while (!outcome.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no answer", outcome.done);
        return outcome;
    }

    private static final Converter2<ResponseEntity, Integer> COUNT_BOOKS = new Converter2<ResponseEntity, Integer>() {
        @Override
        public Integer convert(ResponseEntity input) {
            return input.getJson().optJSONArray("bookWrappers").length();
        }
    };

    @Test
    public void answerIsMappedAndErrorsComeBackAsErrorInfo() throws Exception {
        Outcome<Integer> ok = run(api.getRelatedBooks("1001", 5), COUNT_BOOKS);
        assertEquals(null, ok.error);
        assertTrue(ok.data > 0);

        // the server answers a failing code: the converter is not asked, the code and message come back
        Outcome<Integer> failed = run(api.getUrl("/book/info.json?bookId=no-such-book"), COUNT_BOOKS);
        assertNotNull(failed.error);
        assertEquals(404, failed.error.code);
        assertEquals("no such book", failed.error.data);

        // an HTTP error status: its code and the body
        Outcome<Integer> http = run(api.getUrl("/no/such/path.json"), COUNT_BOOKS);
        assertEquals(404, http.error.code);
        assertTrue(String.valueOf(http.error.data).contains("no such path"));
    }

    @Test
    public void unreachableServerIsAConnectError() throws Exception {
        stub.stop();
        java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        String closed = "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort();
        socket.close();
        NetApi direct = new Retrofit.Builder()
                .baseUrl(closed)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(JsonConverterFactory.create())
                .build()
                .create(NetApi.class);
        Outcome<Integer> outcome = run(direct.getCoinInfo(), COUNT_BOOKS);
        assertEquals(-200, outcome.error.code);
        stub = BackendStub.start();
    }
}
