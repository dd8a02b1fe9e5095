package com.netease.http.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.netease.http.okhttp.OkHttpCall;
import com.netease.http.okhttp.OkHttpEngine;
import com.netease.http.task.HttpTask;
import com.netease.http.task.TaskExecutor;
import com.netease.snailread.backend.BackendStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A request through the request queue (task executor, dispatcher, queue, OkHttp engine) to the
 * back-end stand-in: its header, form field and file part go out, and the JSON answer reaches the
 * task's callback as text; a server that cannot be reached ends in the failure callback (one
 * try, no retry); mergeable requests for one URL share a single call.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackendStub stub;
    private TaskExecutor workers;
    private RequestQueue queue;

    static class Task extends HttpTask {
        final Request request;
        final CountDownLatch done = new CountDownLatch(1);
        volatile boolean success;
        volatile int status;
        volatile Object entity;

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
            success = true;
            status = statusCode;
            this.entity = entity;
            done.countDown();
        }

        @Override
        protected void onFailure(int statusCode, Object content) {
            status = statusCode;
            entity = content;
            done.countDown();
        }
    }

    @Before
    public void setUp() {
        stub = BackendStub.start();
        workers = new TaskExecutor(1, 2);
        queue = new RequestQueue(1, 1);
        workers.setCallback(new RequestDispatcher(workers, queue));
    }

    @After
    public void tearDown() {
        queue.shutdown();
        workers.shutdown();
        stub.stop();
    }

    private Task run(Request request) throws InterruptedException {
        Task task = new Task(request);
        workers.submit(task);
        assertTrue("no answer", task.done.await(20, TimeUnit.SECONDS));
        return task;
    }

    @Test
    public void requestGoesOutWithHeaderFieldsAndFileAndItsJsonReachesTheCallback() throws Exception {
        File photo = folder.newFile("photo.jpg");
        FileOutputStream os = new FileOutputStream(photo);
        os.write(new byte[]{1, 2, 3, 4, 5});
        os.close();

        Request request = new Request("http://actions.example/upload.json", HttpMethod2.POST);
        request.addHeader("X-Test", "queue");
        RequestParams params = new RequestParams();
        params.addParam("bookId", "1001");
        params.addExtra(new FilePart("image", photo.getPath(), "image/jpeg", "photo.jpg"));
        request.setParams(params);

        // the engine puts the header on the call it makes
        OkHttpCall call = (OkHttpCall) new OkHttpEngine().newConnection(request, new HttpResponse2());
        assertEquals("queue", call.getCall().request().header("X-Test"));
        call.release();

        Task task = run(request);
        assertTrue("failed with " + task.status, task.success);
        assertEquals(0, new JSONObject((String) task.entity).getInt("code"));

        List<JSONObject> received = stub.store().received("actions");
        JSONObject sent = received.get(received.size() - 1);
        assertEquals("1001", sent.getJSONObject("params").getString("bookId"));
        JSONArray files = sent.getJSONArray("files");
        assertEquals("image", files.getJSONObject(0).getString("name"));
        assertEquals("photo.jpg", files.getJSONObject(0).getString("fileName"));
        assertEquals(5, files.getJSONObject(0).getInt("size"));
    }

    @Test
    public void anUnreachableServerEndsInTheFailureCallback() throws Exception {
        stub.stop();
        java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        String closed = "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + "/x.json";
        socket.close();

        Task task = run(new Request(closed));
        assertTrue(!task.success);
        // no answer at all: the status is -1 (no response)
        assertEquals(-1, task.status);
        stub = BackendStub.start();
    }

    @Test
    public void mergeableRequestsForTheSameUrlShareOneCall() throws Exception {
        // straight to a slow server of the test (the engine would send even loopback calls through
        // the stand-in's proxy), so that the second request comes while the first is out
        stub.stop();
        final java.util.concurrent.atomic.AtomicInteger hits = new java.util.concurrent.atomic.AtomicInteger();
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
                hits.incrementAndGet();
                try {
                    Thread.sleep(800);
                } catch (InterruptedException ignored) {
                }
                byte[] data = "{\"code\":0}".getBytes("utf-8");
                ex.sendResponseHeaders(200, data.length);
                ex.getResponseBody().write(data);
                ex.close();
            }
        });
        server.start();
        RequestQueue two = new RequestQueue(2, 1);
        TaskExecutor pool = new TaskExecutor(1, 2);
        pool.setCallback(new RequestDispatcher(pool, two));
        try {
            String url = "http://" + java.net.InetAddress.getLoopbackAddress().getHostAddress() + ":"
                    + server.getAddress().getPort() + "/same.json";
            Request first = new Request(url);
            first.setMergeable(true);
            Request second = new Request(url);
            second.setMergeable(true);
            Task a = new Task(first);
            Task b = new Task(second);
            pool.submit(a);
            Thread.sleep(200);
            pool.submit(b);
            assertTrue(a.done.await(20, TimeUnit.SECONDS));
            assertTrue(b.done.await(20, TimeUnit.SECONDS));

            assertTrue(a.success && b.success);
            assertEquals("{\"code\":0}", a.entity);
            assertEquals(a.entity, b.entity);
            assertEquals(1, hits.get());
        } finally {
            two.shutdown();
            pool.shutdown();
            server.stop(0);
            stub = BackendStub.start();
        }
    }
}
