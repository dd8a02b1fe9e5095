package com.netease.wakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;

import com.netease.mobidroid.DATracker;
import com.netease.snailread.TestWaits;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ScreenUtils;
import com.netease.wakeup.db.WakeupDatabase;
import com.netease.wakeup.utils.FileUtils;
import com.netease.wakeup.utils.Logger;
import com.netease.wakeup.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The wake-up round: the config (order list) is read from its cache or fetched from the config
 * server (the back-end stand-in), and each listed app that carries the right signature and a
 * wake-up target service is woken, at most once per interval; a wake-up from another app is
 * reported to the statistics collector.
 */
@RunWith(RobolectricTestRunner.class)
public class WakeUpManagerTest {
    private static final String PARTNER = "com.example.partner";
    private Application app;
    private BackendStub stub;
    private final Signature signature = new Signature(new byte[]{1, 2, 3, 4});

    @Before
    public void setUp() throws Exception {
        Logger.debug = true;
        app = RuntimeEnvironment.getApplication();
        endAppRounds();
        new File(WakeUpConfig.BASE_DIR).mkdirs();
        new File(WakeUpConfig.ORDER_CACHE_FILE).delete();
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        stub.stop();
        new File(WakeUpConfig.ORDER_CACHE_FILE).delete();
    }

    /**
     * SrApp.onCreate (this test's and earlier tests') started its own wake-up round on a thread that
     * first sleeps; end those rounds so that only the rounds this test runs reach the stand-in.
     */
    private static void endAppRounds() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals(WakeUpTask.class.getName())) {
                    thread.interrupt();
                    thread.join(5000);
                    break;
                }
            }
        }
    }

    /** The wake-up intents sent to other apps (SrApp's start also starts the app's own services). */
    private List<Intent> wokenServices() {
        List<Intent> woken = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && !app.getPackageName().equals(intent.getComponent().getPackageName())) {
                woken.add(intent);
            }
        }
        return woken;
    }

    private void installPartner(String name, Signature sig) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.enabled = true;
        ServiceInfo service = new ServiceInfo();
        service.packageName = name;
        service.name = name + ".WakeTarget";
        service.exported = true;
        service.enabled = true;
        service.applicationInfo = info.applicationInfo;
        service.metaData = new Bundle();
        service.metaData.putBoolean("com.netease.wakeup.target", true);
        info.services = new ServiceInfo[]{service};
        info.signatures = new Signature[]{sig};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void cacheOrders(JSONArray orders) throws Exception {
        JSONObject config = new JSONObject().put("cacheTime", System.currentTimeMillis())
                .put("firstInterval", 0).put("otherInterval", 0).put("order", orders);
        FileUtils.writeFile(WakeUpConfig.ORDER_CACHE_FILE,
                Base64.encode(config.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    @Test
    public void cachedOrdersWakeTheListedAppsOncePerDay() throws Exception {
        installPartner(PARTNER, signature);
        installPartner("com.example.stranger", new Signature(new byte[]{9, 9}));
        cacheOrders(new JSONArray()
                .put(new JSONObject().put("packageName", PARTNER).put("signature", Utils.getSignatureString(new Signature[]{signature})).put("interval", 0))
                .put(new JSONObject().put("packageName", "com.example.stranger").put("signature", "not-its-signature"))
                .put(new JSONObject().put("packageName", "com.example.missing").put("signature", "x")));

        WakeUpManager.wakeUpApps(app);

        List<Intent> started = wokenServices();
        assertEquals(1, started.size());
        Intent woken = started.get(0);
        assertEquals(PARTNER + ".WakeTarget", woken.getComponent().getClassName());
        assertEquals(app.getPackageName(), woken.getStringExtra("fromPackage"));
        assertTrue(WakeupDatabase.getInstance(app).isPackageWakedUp(PARTNER, 0));
        // the cache was fresh: no fetch
        assertTrue(configRequests() == 0);

        WakeUpManager.wakeUpApps(app);
        assertTrue(wokenServices().isEmpty());
    }

    private int configRequests() throws Exception {
        int n = 0;
        for (JSONObject r : stub.store().received("requests")) {
            if (r.getString("url").contains("/api/sdk/config/get")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void withoutACacheTheConfigIsFetchedFromTheServer() throws Exception {
        WakeUpManager.wakeUpApps(app);
        assertEquals(1, configRequests());
        JSONObject request = stub.store().received("requests").get(0);
        assertTrue(request.getString("url"), request.getString("url").contains("package=" + app.getPackageName()));
        // the app marks itself as woken on every round
        assertTrue(WakeupDatabase.getInstance(app).isPackageWakedUp(app.getPackageName(), 60000));
    }

    @Test
    public void aWakeUpFromAnotherAppIsUploadedWithTheAppsVersionAndChannel() throws Exception {
        // the tracker is the app's one; the wake-up report is the first to enable it here
        Field instance = DATracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object earlier = instance.get(null);
        instance.set(null, null);
        try {
            Intent intent = new Intent(app, WakeUpCallBack.class).putExtra("fromPackage", PARTNER);
            Robolectric.buildService(WakeUpCallBack.class, intent).create().get().onHandleIntent(intent);
            TestWaits.waitFor(() -> wakeUpBatch() != null);
            JSONObject batch = wakeUpBatch();
            assertEquals(ScreenUtils.getVersionName(app), batch.getString("appVersion"));
            assertEquals(JsonUtils.getChannel(app), batch.getString("appChannel"));
        } finally {
            instance.set(null, earlier);
        }
    }

    /** The uploaded statistics batch that carries the wake-up event, or null. */
    private JSONObject wakeUpBatch() throws Exception {
        for (byte[] body : stub.store().uploaded("tracking")) {
            JSONArray batches = new JSONArray(new String(body, StandardCharsets.UTF_8));
            for (int i = 0; i < batches.length(); i++) {
                if (batches.getJSONObject(i).getJSONArray("events").toString().contains("\"z-9999\"")) {
                    return batches.getJSONObject(i);
                }
            }
        }
        return null;
    }

    @Test
    public void checksumsAndPeriodsDecideWhatCountsAsWoken() {
        WakeupDatabase db = WakeupDatabase.getInstance(app);
        assertFalse(db.isPackageWakedUp("com.example.never", 0));
        db.addPackageWakedUp("com.example.now");
        assertTrue(db.isPackageWakedUp("com.example.now", 3600000));
        assertTrue(db.isPackageWakedUp("com.example.now", 0));
        assertFalse(Utils.calcChecksum("a", 1).equals(Utils.calcChecksum("a", 2)));
        assertFalse(Utils.isCacheFresh(System.currentTimeMillis() - Utils.CACHE_TIME - 1));
        assertTrue(Utils.isCacheFresh(System.currentTimeMillis() - 1000));
    }
}
