package com.netease.eventstatis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.netease.eventstatis.database.ActionLog;
import com.netease.eventstatis.database.ActionLogTable;
import com.netease.eventstatis.util.EventStatisUtils;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ScreenUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Action logs (registered through EventStatisManager) are stored by the action-log thread and uploaded in batches, encrypted, to the
 * action server (the back-end stand-in); the uploaded rows are then deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionLogManagerTest {
    private static final String KEY = "YOUR_ACTION_APP_KEY";
    private BackendStub stub;

    @Before
    public void setUp() {
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        // no quit: the action-log thread lives as long as the process (a quit module never restarts)
        stub.stop();
    }

    private static String decrypt(byte[] body, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
        return new String(cipher.doFinal(Base64.decode(body, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    @Test
    public void actionLogsAreStoredAndUploadedInBatches() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // registered as the app registers it (StatisUtil.init); the module keeps the first
        // registration of the process, which an earlier start of the app may have made
        EventStatisManager.registerActionServerWithAppId(app, "snailreader", KEY, ScreenUtils.getDeviceId(app),
                JsonUtils.getChannel(app), false);
        // logs that earlier starts left are sent first
        ActionLogManager.INSTANCE.onUploadActionLog();
        final int sent = stub.store().uploaded("actions").size();
        for (int i = 0; i < 3; i++) {
            ActionLogManager.INSTANCE.addActionLog(new ActionLog().setEventId("e" + i).setCategory("read")
                    .setTime(1000 + i).setUserId("u1"));
        }
        long end = System.currentTimeMillis() + 10000;
        while (ActionLogTable.queryLogs(app, 50).size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(3, ActionLogTable.queryLogs(app, 50).size());

        ActionLogManager.INSTANCE.onUploadActionLog();

        assertEquals(0, ActionLogTable.queryLogs(app, 50).size());
        assertEquals(sent + 1, stub.store().uploaded("actions").size());
        assertTrue(stub.store().received("actions").get(sent).getString("url").endsWith("?appId=snailreader"));
        JSONObject batch = new JSONObject(decrypt(stub.store().uploaded("actions").get(sent), KEY));
        JSONObject header = batch.getJSONObject("header");
        assertEquals("snailreader", header.getString("appId"));
        assertEquals(JsonUtils.getChannel(app), header.getString("channelId"));
        assertTrue(header.getString("deviceId"), header.getString("deviceId").matches("[0-9a-f]{32}"));
        assertEquals("android", header.getString("clientPlatform"));
        assertEquals(3, batch.getJSONArray("actions").length());
        assertEquals("e0", batch.getJSONArray("actions").getJSONObject(0).getString("eventId"));
    }

    @Test
    public void encryptionNeedsAKeyAndDependsOnIt() throws Exception {
        String a = EventStatisUtils.encrypt("{\"x\":1}", "key-one");
        assertEquals("{\"x\":1}", decrypt(a.getBytes(StandardCharsets.UTF_8), "key-one"));
        assertNotEquals(a, EventStatisUtils.encrypt("{\"x\":1}", "key-two"));
        try {
            EventStatisUtils.encrypt("x", "");
            throw new AssertionError("encrypted without a key");
        } catch (IllegalArgumentException expected) {
            // an empty key is refused
        }
    }

    @Test
    public void userTypesKeepTheirValues() {
        assertEquals(0, UserType.UNKONWN.getTypeValue());
        assertEquals("wechat", UserType.WECHAT.getUserTypeDesc());
    }
}
