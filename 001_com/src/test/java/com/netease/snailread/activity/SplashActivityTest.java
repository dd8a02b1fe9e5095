package com.netease.snailread.activity;

import static org.junit.Assert.assertTrue;

import com.netease.common.AppContext;
import com.netease.snailread.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash screen's rules (its way to the home screen is AppStartTest, the start). */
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
    public void backKeyIsSwallowedOnTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null));
    }
}
