package com.netease.exceptionreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.netease.cloud.nos.android.monitor.MonitorReporter;
import com.netease.cloud.nos.android.service.MonitorService;
import com.netease.snailread.backend.BackendStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * An exception report goes to the report server (the back-end stand-in); its log files are zipped
 * and sent to the cloud storage with the token the report server hands out, and the cloud
 * uploader's monitor reports the upload, also when a change of connectivity reaches its receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ExceptionReportServiceTest {
    private BackendStub stub;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        stub = BackendStub.start();
        app.getSharedPreferences("exception_report_configs", 0).edit().putString("app_id", "snailread").commit();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private void handle(Intent intent) {
        ExceptionReportService service = Robolectric.buildService(ExceptionReportService.class, intent).create().get();
        service.onHandleIntent(intent);
    }

    private static void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    private Intent uploadIntent(List<String> files) {
        ExceptionReportService.startActionUpload(app, "u1", "channel-1", "ex-1", "Reader crashed",
                "while turning a page", 100, files);
        // SrApp.onCreate has started services of its own (push) before: take the report's
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull("no report service started", intent);
        } while (intent.getComponent() == null
                || !ExceptionReportService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    @Test
    public void reportWithoutFilesGoesStraightToTheServer() throws Exception {
        handle(uploadIntent(null));
        List<byte[]> reports = stub.store().uploaded("exceptions");
        assertEquals(1, reports.size());
        JSONObject report = new JSONObject(new String(reports.get(0), StandardCharsets.UTF_8));
        assertEquals("snailread", report.getString("appId"));
        assertEquals("ex-1", report.getString("exceptionId"));
        assertEquals("Reader crashed", report.getString("title"));
        assertEquals("while turning a page", report.getString("error"));
        assertEquals("android", report.getString("platform"));
    }

    @Test
    public void logFilesGoToTheCloudWithTheTokenAndTheMonitorReportsTheUpload() throws Exception {
        File log = new File(app.getCacheDir(), "reader.log");
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("page turned\n".getBytes(StandardCharsets.UTF_8));
        }
        handle(uploadIntent(Collections.singletonList(log.getAbsolutePath())));
        waitFor("the cloud upload", () -> stub.store().uploaded("cloud").size() == 1);
        byte[] zip = stub.store().uploaded("cloud").get(0);
        assertEquals("PK", new String(zip, 0, 2, StandardCharsets.US_ASCII));
        JSONObject report = new JSONObject(new String(stub.store().uploaded("exceptions").get(0), StandardCharsets.UTF_8));
        assertEquals("ex-1", report.getString("exceptionId"));

        // the uploader started the monitor service, which posts the upload's record
        runStartedMonitor();
        JSONObject stat = new JSONObject(new String(stub.store().uploaded("monitor").get(0), StandardCharsets.UTF_8));
        assertEquals(200, stat.getJSONArray("items").getJSONObject(0).getInt("code"));
        assertEquals(0, MonitorReporter.pendingCount());
    }

    /**
     * Runs the monitor service that was started, which posts the waiting records. The stand-in
     * keeps a post before it answers, and the records are forgotten only once the answer is read:
     * the wait is for the service, which stops itself when its task has finished.
     */
    private void runStartedMonitor() throws Exception {
        Intent monitor;
        long end = System.currentTimeMillis() + 15000;
        do {
            monitor = shadowOf(app).getNextStartedService();
            if (monitor == null) {
                assertTrue("no monitor service started", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } while (monitor == null || monitor.getComponent() == null
                || !MonitorService.class.getName().equals(monitor.getComponent().getClassName()));
        MonitorService service = Robolectric.buildService(MonitorService.class, monitor).create().startCommand(0, 1).get();
        waitFor("the monitor report", () -> stub.store().uploaded("monitor").size() == 1);
        waitFor("the monitor service to stop", () -> {
            synchronized (service) { // its task stops it under this lock
                return shadowOf(service).isStoppedBySelf();
            }
        });
    }

    @Test
    public void connectivityBroadcastReachesTheUploadersReceiverWhichReportsWaitingRecords() throws Exception {
        MonitorReporter.record("logs", 2048, 200, 30);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedMonitor();
        assertEquals(0, MonitorReporter.pendingCount());
    }

    @Test
    public void exceptionIdsDependOnAppVersionUserAndPostfix() {
        String a = ExceptionReportService.generateExceptionId(app, "u1", "p");
        assertEquals(32, a.length());
        assertEquals(a, ExceptionReportService.generateExceptionId(app, "u1", "p"));
        assertFalse(a.equals(ExceptionReportService.generateExceptionId(app, "u2", "p")));
        assertEquals("", ExceptionReportService.generateExceptionId(app, "", "p"));
    }
}
