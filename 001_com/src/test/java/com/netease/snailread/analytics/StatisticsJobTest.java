package com.netease.snailread.analytics;

import static org.junit.Assert.assertFalse;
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

/**
 * Job: statistics events tracked by the app are recorded and handed to the statistics uploader,
 * which sends them to the statistics host.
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
        StatisUtil.quit();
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
        for (int i = 0; i < 200 && stub.store().received("statistics").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertFalse(stub.store().received("statistics").isEmpty());
    }
}
