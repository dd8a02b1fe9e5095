package com.netease.http.observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.http.core2.Converter2;
import com.netease.http.core2.ErrorInfo;
import com.netease.http.core2.ResultCallback2;
import com.netease.net.api.NetApi;
import com.netease.net.entity.CodeMsgResponse;
import com.netease.netparse.converter.JsonConverterFactory;
import com.netease.netparse.response.ResponseEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Observable;

/**
 * Error mapping of ApiRequest: a server that cannot be reached comes back as a connect error
 * (-200), and the converter is not asked. (Answers and the other errors: UrlRequestTest, through
 * the net client.)
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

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

    @Test
    public void unreachableServerIsAConnectError() throws Exception {
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        String closed = "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort();
        socket.close();
        NetApi api = new Retrofit.Builder()
                .baseUrl(closed)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(JsonConverterFactory.create())
                .build()
                .create(NetApi.class);
        final boolean[] converted = new boolean[1];
        Outcome<Integer> outcome = new Outcome<Integer>();
        new Request<Integer>().with(api.getCoinInfo()).setConverter(new Converter2<ResponseEntity, Integer>() {
            @Override
            public Integer convert(ResponseEntity input) {
                converted[0] = true;
                return 0;
            }
        }).subscribe(outcome);
        long end = System.currentTimeMillis() + 15000;
        while (!outcome.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no answer", outcome.done);
        assertEquals(-200, outcome.error.code);
        assertTrue(!converted[0]);
    }
}
