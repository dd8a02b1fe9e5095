package com.netease.mobidroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.netease.snailread.backend.BackendStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Events tracked through DATracker are stored by the tracking thread and uploaded as one batch to
 * the collector (the back-end stand-in); the uploaded events are then deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class DATrackerTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        stub.stop();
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

    @Test
    public void trackedEventsAreStoredAndUploadedInOneBatch() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        DAConfig.getInstance().setFlushInterval(0);
        DAConfig.getInstance().setFlushBulkSize(0);
        DATracker tracker = DATracker.enableTracker(app, "da-key", "test-channel", "1.0.0", false, false);
        tracker.resume();
        Map<String, String> props = new HashMap<>();
        props.put("bookId", "1001");
        tracker.trackEvent("read_book", "book", "open", props);
        tracker.trackEvent("share_book", "book", "wechat", props);
        final MetricsStore store = MetricsStore.getInstance(app);
        waitFor("events stored", () -> store.getUploadableEventCount() >= 3);

        tracker.upload();
        waitFor("batch uploaded", () -> !stub.store().uploaded("tracking").isEmpty());
        waitFor("uploaded events deleted", () -> store.getEventCount() == 0);

        List<byte[]> bodies = stub.store().uploaded("tracking");
        assertEquals(1, bodies.size());
        JSONArray batches = new JSONArray(new String(bodies.get(0), StandardCharsets.UTF_8));
        JSONObject batch = batches.getJSONObject(0);
        assertEquals("da-key", batch.getString("appKey"));
        assertEquals(1, batch.getLong("uploadNum"));
        JSONArray events = batch.getJSONArray("events");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < events.length(); i++) {
            ids.append(events.getJSONObject(i).getString("eventId")).append(' ');
        }
        assertTrue(ids.toString(), ids.toString().contains("da_session_start"));
        assertTrue(ids.toString(), ids.toString().contains("read_book share_book"));
        assertEquals("1001", events.getJSONObject(events.length() - 1).getJSONObject("attributes").getString("bookId"));
    }

    @Test
    public void propertiesMergeWithOrWithoutOverwriting() {
        Map<String, String> dst = new HashMap<>();
        dst.put("a", "1");
        Map<String, String> src = new HashMap<>();
        src.put("a", "2");
        src.put("b", "3");
        EventJson.mergeProperties(src, dst, false);
        assertEquals("1", dst.get("a"));
        assertEquals("3", dst.get("b"));
        EventJson.mergeProperties(src, dst, true);
        assertEquals("2", dst.get("a"));
        EventJson.mergeProperties(null, dst, true);
        assertEquals(2, dst.size());

        Map<String, String> parsed = new HashMap<>();
        EventJson.parseJsonToMap(EventJson.toJson(dst), parsed);
        assertEquals(dst, parsed);
        EventJson.parseJsonToMap("not json", parsed);
        assertEquals(2, parsed.size());
    }

    @Test
    public void uploadTriggersFollowTheConfig() {
        DAConfig config = DAConfig.getInstance();
        config.setFlushBulkSize(0);
        config.setFlushInterval(0);
        assertFalse(config.isUploadByCountEnabled());
        assertFalse(config.isUploadByTimeEnabled());
        config.setFlushBulkSize(30);
        config.setFlushInterval(60000);
        assertTrue(config.isUploadByCountEnabled());
        assertEquals(30, config.getUploadCountThreshold());
        assertEquals(60000, config.getUploadInterval());
    }
}
