package com.netease.http.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.netease.http.core.HttpMethod2;
import com.netease.http.core.Request;
import com.netease.http.core.RequestDispatcher;
import com.netease.http.core.RequestQueue;
import com.netease.http.task.HttpTask;
import com.netease.http.task.TaskExecutor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The HTTP cache behind the request queue: a fresh answer is served from the cache without a
 * request, an expired one is revalidated with If-Modified-Since (304 serves the cached body), and a
 * changed answer replaces the cached one. The back-end stand-in sends no validators, so a small
 * server in the test answers with Last-Modified and Cache-Control.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpCacheTest {

    private HttpServer server;
    private String base;
    private TaskExecutor workers;
    private RequestQueue queue;
    private final AtomicInteger hits = new AtomicInteger();
    private final AtomicInteger revalidations = new AtomicInteger();
    private volatile String body = "{\"code\":0,\"v\":1}";
    private volatile String lastModified = "Wed, 16 Dec 2026 10:00:00 GMT";
    private final long run = System.nanoTime();

    static class Task extends HttpTask {
        final Request request;
        final CountDownLatch done = new CountDownLatch(1);
        volatile Object entity;
        volatile int status;

        Task(Request request) {
            super(1);
            this.request = request;
        }

        @Override
        public void execute() {
            notifyResult(request);
        }

        @Override
        protected void onSuccess(int statusCode, Object entity) {
            status = statusCode;
            this.entity = entity;
            done.countDown();
        }

        @Override
        protected void onFailure(int statusCode, Object content) {
            status = -statusCode;
            done.countDown();
        }
    }

    @Before
    public void setUp() throws IOException {
        Robolectric.setupContentProvider(CacheContentProvider.class, "com.netease.snailread");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                hits.incrementAndGet();
                String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
                if (ex.getRequestURI().getPath().startsWith("/fresh")) {
                    ex.getResponseHeaders().set("Cache-Control", "max-age=600");
                } else {
                    ex.getResponseHeaders().set("Cache-Control", "max-age=0");
                    ex.getResponseHeaders().set("Last-Modified", lastModified);
                    if (since != null) {
                        revalidations.incrementAndGet();
                        if (since.equals(lastModified)) {
                            ex.sendResponseHeaders(304, -1);
                            ex.close();
                            return;
                        }
                    }
                }
                byte[] data = body.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json");
                ex.sendResponseHeaders(200, data.length);
                OutputStream os = ex.getResponseBody();
                os.write(data);
                os.close();
            }
        });
        server.start();
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        workers = new TaskExecutor(1, 2);
        queue = new RequestQueue(1, 1);
        workers.setCallback(new RequestDispatcher(workers, queue));
    }

    @After
    public void tearDown() {
        queue.shutdown();
        workers.shutdown();
        server.stop(0);
    }

    private String get(String path) throws InterruptedException {
        // the cache keeps its files under the data folder, which under Robolectric is the
        // machine's own /data: the run's own query keeps an earlier run's entry out
        Request request = new Request(base + path + "?run=" + run, HttpMethod2.GET);
        request.setSigned(true);
        request.setKeyHashed(true);
        Task task = new Task(request);
        workers.submit(task);
        assertTrue("no answer", task.done.await(20, TimeUnit.SECONDS));
        assertTrue("failed: " + task.status, task.status >= 0);
        return (String) task.entity;
    }

    @Test
    public void freshAnswerIsServedFromTheCacheWithoutARequest() throws Exception {
        assertEquals(body, get("/fresh.json"));
        assertEquals(1, hits.get());
        body = "{\"code\":0,\"v\":2}";
        assertEquals("{\"code\":0,\"v\":1}", get("/fresh.json"));
        assertEquals(1, hits.get());
    }

    @Test
    public void expiredAnswerIsRevalidatedAndRefreshedWhenChanged() throws Exception {
        assertEquals("{\"code\":0,\"v\":1}", get("/data.json"));

        // not modified: the cached body comes back
        assertEquals("{\"code\":0,\"v\":1}", get("/data.json"));
        assertEquals(1, revalidations.get());

        // changed on the server: the new body replaces the cached one
        body = "{\"code\":0,\"v\":2}";
        lastModified = "Wed, 16 Dec 2026 11:00:00 GMT";
        assertEquals(body, get("/data.json"));
        assertEquals("{\"code\":0,\"v\":2}", get("/data.json"));
        assertEquals(3, revalidations.get());
    }
}
