package com.netease.snailread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.netease.common.AppContext;
import com.netease.snailread.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Job: the launcher shows the splash and goes on to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void launcherOpensHomeAfterTheSplash() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        SplashActivity splash = controller.get();
        // the first tick only re-arms the timer; the second one leaves
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backKeyIsSwallowedOnTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null));
    }
}
