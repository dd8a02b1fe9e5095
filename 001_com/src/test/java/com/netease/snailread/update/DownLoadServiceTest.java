package com.netease.snailread.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.activity.AboutActivity;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.update.UpdateChecker;
import com.netease.update.UpgradeInfo;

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
 * Job: the update check finds a version newer than the installed one; stored as InitRequest
 * stores it, the about page offers it, and the DownLoadService it starts fetches the package from
 * the back-end stand-in and hands it to the installer.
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
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void newerVersionIsOfferedAndFetched() throws Exception {
        UpgradeInfo info = UpdateChecker.checkUpdate(app, "snailread", null, 0).getInfo();
        assertTrue(info.isNewVersion());
        assertEquals("1.0", info.getVersion());
        AppPreferences.setLatestVersion(info.getVersion());
        AppPreferences.setUpdateUrl(info.getUrl());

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
        assertArrayEquals(stub.store().file("app/snailread-1.0.apk"), Files.readAllBytes(apk.toPath()));
        controller.pause().stop().destroy();
    }
}
