package com.netease.snailread.analytics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.netease.common.AppContext;
import com.netease.snailread.activity.AboutActivity;
import com.netease.snailread.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;

/**
 * Job: statistics events tracked by the app (points defined in the StatProfile.json asset) are
 * recorded and handed to the statistics uploader, which sends them to the statistics collector.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobTest {

    private BackendStub stub;

    @Before
    public void setUp() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        // the tracker and its store keep the application (and database) of the test that made them first:
        // made again for this one's, as at the app's own start
        for (Class<?> kept : new Class<?>[]{com.netease.mobidroid.DATracker.class,
                Class.forName("com.netease.mobidroid.MetricsStore")}) {
            java.lang.reflect.Field instance = kept.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void trackedEventsAreUploaded() throws Exception {
        // the app's screens start the statistics when created, resume them when shown and send
        // the batch when they leave
        ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)).setup();
        EventTracker.trackBookDesk1_2();
        screen.pause();
        // one batch is in flight at a time (the session opened by resume sends one at once), and a
        // batch that failed goes again with the next one: the user comes back, does something
        // else and leaves, until the event has arrived; the upload thread may first have to give up
        // on a batch that an earlier test left to a host that no longer answers
        long end = System.currentTimeMillis() + 40000;
        for (int i = 0; System.currentTimeMillis() < end && !uploaded("a1-2"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            if (i % 10 == 9) {
                screen.resume();
                EventTracker.trackBookDesk1_3();
                screen.pause();
            }
        }
        assertTrue(uploaded("a1-2"));
        screen.stop().destroy();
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
