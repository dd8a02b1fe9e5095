package com.netease.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.netease.snailread.backend.BackendStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/**
 * The update check against the update server (the back-end stand-in), and the version rules it
 * rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private BackendStub stub;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        if (stub != null) {
            stub.stop();
        }
    }

    @Test
    public void checkAsksTheServerWithTheInstalledVersion() throws Exception {
        UpgradeResult result = UpdateChecker.checkUpdate(app, "YOUR_APP_ID", "test-channel", 42);
        assertNotNull(result.getInfo());
        JSONObject request = stub.store().received("update").get(0);
        String url = request.getString("url");
        assertTrue(url, url.startsWith("https://update.example/getAppUpdate.json?appId=YOUR_APP_ID&platform=android&version=1.0"));
        assertTrue(url, url.contains("&channelId=test-channel") && url.endsWith("&userId=42"));
        // the stand-in offers a version newer than the installed 1.0
        assertEquals(stub.store().newestVersion("YOUR_APP_ID").getString("version"), result.getInfo().getVersion());
        assertTrue(result.getInfo().isNewVersion());
        assertEquals(0, result.getInfo().getForceUpdate());
    }

    @Test
    public void missingInputGivesNoResultAndNoServerGivesAnError() {
        assertNull(UpdateChecker.checkUpdate(app, "", "c", 0));
        stub.stop();
        stub = null;
        // no server: an error result without info
        UpgradeResult result = UpdateChecker.checkUpdate(app, "YOUR_APP_ID", null, 0);
        assertNotNull(result);
        assertNull(result.getInfo());
    }

    private static int compare(String oldVersion, String newVersion) throws Exception {
        Method m = UpdateChecker.class.getDeclaredMethod("compareVersions", String.class, String.class);
        m.setAccessible(true);
        return (Integer) m.invoke(null, oldVersion, newVersion);
    }

    @Test
    public void versionsCompareByNumberPerPart() throws Exception {
        assertEquals(1, compare("1.9", "1.10"));
        assertEquals(-1, compare("1.10", "1.9"));
        assertEquals(0, compare("2.3.1", "2.3.1"));
        assertEquals(1, compare("1.2", "1.2.0"));
        assertEquals(0, compare("1.a", "1.0"));
        assertEquals(1, compare("", "1.0"));
        assertEquals(-1, compare("1.0", ""));
    }
}
