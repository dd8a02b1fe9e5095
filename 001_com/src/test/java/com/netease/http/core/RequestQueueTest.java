package com.netease.http.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A request through the request queue (task executor, dispatcher, queue, OkHttp engine) to the
 * back-end stand-in: its header, form field and file part go out, and the JSON answer reaches the
 * task's callback as text; a server that cannot be reached ends in the failure callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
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
}
