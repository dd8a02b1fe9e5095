package com.netease.pushservice.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.netease.common.AppContext;
import com.netease.pushservice.utils.FileUtil;
import com.netease.snailread.push.PushConfig;
import com.netease.snailread.push.PushMessageReceiver;
import com.netease.snailread.push.SchemeLink;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A push message from the push server reaches the app: a served MQTT broker (Moquette) runs on a
 * loopback port, NetEasePushMessageService_V1 connects to it through the com.ibm.mqtt stand-in
 * (Paho underneath), the test publishes a broadcast for the app's domain as the push server would,
 * and the service hands it on as the "domain_G7" broadcast that the app's PushMessageReceiver turns
 * into a notification opening the link it carries. (HomeMainActivity, which hands that link to
 * SchemeHelper, is not in the build yet: the link is read with SchemeLink.)
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceBrokerTest {
    private static final String DOMAIN = "snailread.example";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Server broker;
    private int port;
    private ServiceController<NetEasePushMessageService_V1> service;

    @Before
    public void setUp() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        Properties properties = new Properties();
        properties.setProperty("host", InetAddress.getLoopbackAddress().getHostAddress());
        properties.setProperty("port", String.valueOf(port));
        properties.setProperty("allow_anonymous", "true");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("data_path", folder.newFolder("broker").getAbsolutePath());
        properties.setProperty("websocket_port", "disabled");
        broker = new Server();
        broker.startServer(new MemoryConfig(properties));
        FileUtil.setRoot(folder.newFolder("push"));
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.get().doConnectionLostWork();
        }
        broker.stopServer();
    }

    @Test
    public void broadcastFromThePushServerReachesTheAppWithItsLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("NetEasePushService", Context.MODE_PRIVATE).edit()
                .putString("NETEASE_POMELO_HOST", InetAddress.getLoopbackAddress().getHostAddress())
                .putInt("NETEASE_POMELO_PORT", port)
                .commit();
        final List<Intent> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(DOMAIN + "_G7"));
        AppContext.setContext(app);
        PushConfig.getInstance().reset();
        app.registerReceiver(new PushMessageReceiver(), new IntentFilter(DOMAIN + "_G7"));

        service = Robolectric.buildService(NetEasePushMessageService_V1.class).create();
        long deadline = System.currentTimeMillis() + 15000;
        while (!service.get().isConnected() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue("push service connected to the broker", service.get().isConnected());

        JSONObject content = new JSONObject()
                .put("title", "新书上架")
                .put("text", "来看看这本书")
                .put("url", "nesnailreader://bookdetail?bookId=42");
        JSONArray messages = new JSONArray().put(new JSONObject()
                .put("msgId", "m1")
                .put("timestamp", 1700000000000L)
                .put("content", content.toString()));
        MqttClient server = new MqttClient("tcp://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port,
                "push-server", new MemoryPersistence());
        server.connect();
        server.publish(DOMAIN + "/broadcast", messages.toString().getBytes("UTF-8"), 1, false);
        server.disconnect();
        server.close();

        deadline = System.currentTimeMillis() + 15000;
        while (received.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, received.size());
        assertEquals(DOMAIN + "/broadcast", received.get(0).getStringExtra("topic"));
        JSONArray delivered = new JSONArray(received.get(0).getStringExtra("message"));
        String url = new JSONObject(delivered.getJSONObject(0).getString("content")).getString("url");
        SchemeLink link = SchemeLink.parse(url);
        assertNotNull(link);
        assertEquals(1, link.getType());
        assertEquals("42", link.getQueryParam("bookId"));

        assertEquals(1, PushConfig.getInstance().getPageCount());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(url, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("url_scheme"));
    }
}
