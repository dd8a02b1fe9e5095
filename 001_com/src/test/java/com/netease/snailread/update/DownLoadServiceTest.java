package com.netease.snailread.update;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.activity.AboutActivity;
import com.netease.snailread.activity.SettingsActivity;
import com.netease.snailread.activity.SplashActivity;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.backend.Store;
import com.netease.snailread.prefs.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/**
 * Job: the app's start (the splash screen's config request) asks the update server as the app
 * asks it and finds a version newer than the installed one; settings and the about page offer it,
 * and the DownLoadService the about page starts fetches that package from the back-end stand-in
 * and hands it to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {
    private BackendStub stub;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void newerVersionIsOfferedAndFetched() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        String newest = stub.store().newestVersion("YOUR_APP_ID").getString("version");
        waitFor(() -> newest.equals(AppPreferences.getUpAppVersion()));
        assertEquals(Store.NOS + "app/snailread-" + newest + ".apk", AppPreferences.getUpAppUrl());
        splash.pause().stop().destroy();
        shadowOf(app).clearNextStartedActivities();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.new_version_iv).getVisibility());

        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class,
                new Intent(app, AboutActivity.class)).setup();
        AboutActivity about = controller.get();
        assertEquals(View.VISIBLE, about.findViewById(R.id.new_version_iv).getVisibility());
        about.findViewById(R.id.new_version_layout).performClick();
        Intent start = shadowOf(about).getNextStartedService();
        while (start != null && (start.getComponent() == null
                || !DownLoadService.class.getName().equals(start.getComponent().getClassName()))) {
            start = shadowOf(about).getNextStartedService();
        }
        assertNotNull(start);

        DownLoadService service = Robolectric.buildService(DownLoadService.class, start).create().get();
        service.onHandleIntent(start);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertArrayEquals(stub.store().file("app/snailread-" + newest + ".apk"), Files.readAllBytes(apk.toPath()));
        controller.pause().stop().destroy();
    }
}
