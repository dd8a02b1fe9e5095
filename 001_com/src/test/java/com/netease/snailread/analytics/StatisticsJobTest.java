package com.netease.snailread.analytics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.netease.snailread.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * Job: statistics events tracked by the app (points defined in the StatProfile.json asset) are
 * recorded and handed to the statistics uploader, which sends them to the statistics collector.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobTest {

    private BackendStub stub;

    @Before
    public void setUp() {
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void trackedEventsAreUploaded() throws Exception {
        StatisUtil.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StatisUtil.startStatis(activity);
        StatisUtil.resume();
        EventTracker.trackBookDesk1_2();
        StatisUtil.stop();
        // one batch is in flight at a time (the session opened by resume sends one at once), and a
        // batch that failed goes again with the next one: the user comes back, does something
        // else and leaves, until the event has arrived
        for (int i = 0; i < 200 && !uploaded("a1-2"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            if (i % 10 == 9) {
                StatisUtil.resume();
                EventTracker.trackBookDesk1_3();
                StatisUtil.stop();
            }
        }
        assertTrue(uploaded("a1-2"));
    }

    /** Whether a batch sent to the statistics collector holds the event. */
    private boolean uploaded(String eventId) {
        for (byte[] body : stub.store().uploaded("tracking")) {
            if (new String(body, StandardCharsets.UTF_8).contains("\"eventId\":\"" + eventId + "\"")) {
                return true;
            }
        }
        return false;
    }
}
