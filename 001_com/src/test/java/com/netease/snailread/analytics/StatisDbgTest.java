package com.netease.snailread.analytics;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.os.Looper;
import com.netease.snailread.backend.BackendStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisDbgTest {
    @Test
    public void dbg() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        BackendStub stub = BackendStub.start();
        try {
        StatisUtil.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StatisUtil.startStatis(activity);
        StatisUtil.resume();
        com.netease.eventstatis.EventStatisManager.setSDaDebug(true);
        EventTracker.trackBookDesk1_2();
        StatisUtil.stop();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        for (byte[] b : stub.store().uploaded("tracking")) System.out.println("DBG body=" + new String(b));
        } finally { StatisUtil.quit(); stub.stop(); }
    }
}
