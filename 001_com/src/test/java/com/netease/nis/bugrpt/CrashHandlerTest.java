package com.netease.nis.bugrpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.widget.TextView;
import android.util.Base64;

import com.netease.nis.bugrpt.crash.CrashRecord;
import com.netease.nis.bugrpt.crash.CrashUploadTask;
import com.netease.nis.bugrpt.user.IExceptionCallback;
import com.netease.nis.bugrpt.user.UserStrategy;
import com.netease.nis.bugrpt.util.CrashSender;
import com.netease.nis.bugrpt.util.UploadHelper;
import com.netease.nis.bugrpt.util.UploadQuota;
import com.netease.snailread.R;
import com.netease.snailread.activity.CrashInfoDialogActivity;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.security.Permission;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The crash reporter as the app sets it up: an uncaught exception is handed to the app's callback,
 * which shows a database crash in CrashInfoDialogActivity, then it is reported to the crash server
 * (the back-end stand-in); a report that can't be sent is kept
 * and sent on the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private BackendStub stub;
    private Application app;
    private final List<Throwable> seen = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private UserStrategy strategy() {
        UserStrategy strategy = new UserStrategy(app);
        strategy.setChannel("test-channel");
        strategy.setUserUncaughtExceptionCallback(new IExceptionCallback() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                seen.add(e);
            }
        });
        return strategy;
    }

    private static JSONObject reportData(byte[] body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        assertEquals("1", new JSONObject(form.get("head")).getString("isencoded"));
        return new JSONObject(new String(Base64.decode(form.get("data"), Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    @Test
    public void crashIsHandedToTheAppAndUploaded() throws Exception {
        // SrApp.onCreate installed the reporter with the app's own callback (CrashReporter.init);
        // the default handler is one per JVM, and Robolectric runs several sandboxes (each with its
        // own CrashHandler class), so the last sandbox's app start may hold it
        assertEquals(CrashHandler.class.getName(), Thread.getDefaultUncaughtExceptionHandler().getClass().getName());
        UserStrategy appStrategy = CrashHandler.getInstance().getStrategy();
        final IExceptionCallback appCallback = appStrategy.getUserUncaughtExceptionCallback();
        appStrategy.setUserUncaughtExceptionCallback(new IExceptionCallback() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                seen.add(e);
                appCallback.uncaughtException(thread, e);
            }
        });
        AppPreferences.setBookKeepReading("book-being-read");

        // a database crash: the app's callback opens CrashInfoDialogActivity, then ends the process
        // (System.exit is refused here so the test goes on)
        SQLiteException boom = new SQLiteException("boom in the reader");
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), boom);
        } finally {
            System.setSecurityManager(previous);
        }

        assertEquals(1, seen.size());
        assertSame(boom, seen.get(0));
        // the app's callback ran: the book to keep reading is forgotten after a crash
        assertEquals(null, AppPreferences.getBookKeepReading());
        List<byte[]> bodies = stub.store().uploaded("crash");
        assertEquals(1, bodies.size());
        JSONObject data = reportData(bodies.get(0));
        assertTrue(data.getString("crashinfo").contains("boom in the reader"));
        assertEquals("crash", data.getString("exceptiontype"));
        assertEquals(app.getPackageName(), data.getString("packagename"));
        assertEquals(JsonUtils.getChannel(app), data.getJSONObject("extraInfo").getString("Channel"));

        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashInfoDialogActivity.class.getName(), shown.getComponent().getClassName());
        Robolectric.buildActivity(CrashInfoDialogActivity.class, shown).create();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.activity_crash_prompt_uninstall_old),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theSameCrashIsReportedOnce() throws Exception {
        CrashHandler.init(app, strategy());
        RuntimeException e = new RuntimeException("again and again");
        CrashUploadTask first = CrashHandler.getInstance().createUploadTask(Thread.currentThread(), e, "crash");
        first.run();
        CrashUploadTask second = CrashHandler.getInstance().createUploadTask(Thread.currentThread(), e, "crash");
        second.run();
        assertEquals(1, stub.store().uploaded("crash").size());
    }

    @Test
    public void aReportThatCannotBeSentIsKeptAndSentLater() throws Exception {
        CrashHandler.init(app, strategy());
        stub.stop();
        // no server: the crash.example host can't be reached
        CrashHandler.getInstance().createUploadTask(Thread.currentThread(), new RuntimeException("offline crash"), "crash").run();
        assertEquals(1, CrashSender.getInstance().getSavedLogs().size());

        stub = BackendStub.start();
        assertEquals(1, CrashSender.getInstance().resendSaved());
        assertTrue(CrashSender.getInstance().getSavedLogs().isEmpty());
        assertTrue(reportData(stub.store().uploaded("crash").get(0)).getString("crashinfo").contains("offline crash"));
    }

    @Test
    public void emptyBodiesAreNotSentAndParamsKeepTheirOrder() {
        assertFalse(UploadHelper.upload("", 1, true));
        Map<String, String> map = new LinkedHashMap<>();
        map.put("head", "{\"a\":1}");
        map.put("data", null);
        assertEquals("head=%7B%22a%22%3A1%7D&data=", UploadHelper.encodeParams(map, "UTF-8"));
        assertEquals("", UploadHelper.encodeParams(map, "no-such-charset"));
    }

    @Test
    public void mobileTrafficStopsAtTheDailyLimit() {
        UploadQuota quota = new UploadQuota(app);
        assertFalse(quota.isMobileLimitReached());
        quota.addMobileTraffic((int) UploadQuota.MOBILE_LIMIT);
        assertTrue(new UploadQuota(app).isMobileLimitReached());
        CrashRecord record = new CrashRecord("x").setExceptionType("crash");
        assertFalse(quota.isUploaded(record));
        quota.markUploaded(record);
        assertTrue(quota.isUploaded(new CrashRecord("x").setExceptionType("crash")));
    }
}
