package com.netease.snailread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.common.AppContext;
import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.skin.SkinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: the manifest's application starts, and onCreate initialises its modules in the main
 * process: the activity tracker, the read-time manager, the skin manager and the others.
 */
@RunWith(RobolectricTestRunner.class)
public class SrAppTest {

    @Test
    public void onCreateRunsWholeAndJoinsTheModules() {
        SrApp app = (SrApp) RuntimeEnvironment.getApplication();
        assertSame(app, SrApp.getInstance());
        assertSame(app, AppContext.getContext());
        assertNotNull(ReadTimeManager.getInstance());
        // no skin stored yet: the default one
        assertEquals("red", SkinManager.getInstance().getSkinName());

        // the tracker was registered: a started activity becomes the top one
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, ActivityTracker.getInstance().getTopActivity());
        assertTrue(!app.isLoggedIn());
    }
}
