package com.netease.pushservice.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.netease.common.AppContext;
import com.netease.pushservice.utils.FileUtil;
import com.netease.snailread.R;
import com.netease.snailread.TestWaits;
import com.netease.snailread.activity.HomeMainActivity;
import com.netease.snailread.activity.SettingsActivity;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.AuthToken;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.push.PushConfig;
import com.netease.snailread.push.PushHelper;
import com.netease.snailread.push.PushMessageReceiver;
import com.netease.snailread.push.SchemeLink;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * A push message from the push server reaches the app: a served MQTT broker (Moquette) runs on a
 * loopback port, NetEasePushMessageService_V1 connects to it through the com.ibm.mqtt stand-in
 * (Paho underneath), the test publishes a broadcast for the app's domain as the push server would,
 * and the service hands it on as the "domain_G7" broadcast that the app's PushMessageReceiver turns
 * into a notification opening the link it carries. (HomeMainActivity, which hands that link to
 * SchemeHelper, is not in the build yet: the link is read with SchemeLink.) A signed-in start binds
 * the user to the app's domain on the push server, and signing out unbinds it there.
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

    /** The push service, pointed at the broker, once it is connected. */
    private void connectService(Application app) throws Exception {
        app.getSharedPreferences("NetEasePushService", Context.MODE_PRIVATE).edit()
                .putString("NETEASE_POMELO_HOST", InetAddress.getLoopbackAddress().getHostAddress())
                .putInt("NETEASE_POMELO_PORT", port)
                .commit();
        service = Robolectric.buildService(NetEasePushMessageService_V1.class).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        int startId = 1;
        long deadline = System.currentTimeMillis() + 15000;
        while (!service.get().isConnected() && System.currentTimeMillis() < deadline) {
            // Moquette 0.17 may drop a connection whose SUBSCRIBE comes in before it has marked the
            // CONNECT as answered ("SUBSCRIBE received on already closed connection"); the service
            // then sets its reconnect alarm, which Robolectric never fires: it is delivered here
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                Intent intent = shadowOf(alarm.operation).getSavedIntent();
                if (intent.hasExtra("com.netease.pomelo.reconnect_G7")) {
                    alarms.cancel(alarm.operation);
                    service.get().onStartCommand(intent, 0, ++startId);
                }
            }
            Thread.sleep(50);
        }
        assertTrue("push service connected to the broker", service.get().isConnected());
    }

    @Test
    public void broadcastFromThePushServerReachesTheAppWithItsLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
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
        connectService(app);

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

        long deadline = System.currentTimeMillis() + 15000;
        // the app's receiver gets the broadcast after the test's own: wait for both
        while ((received.isEmpty() || PushConfig.getInstance().getPageCount() == 0) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, received.size());
        // sent to the app's own receivers only
        assertEquals(app.getPackageName(), received.get(0).getPackage());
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

    /** The last message the push server took on the topic, or null. */
    private static JSONObject taken(List<String[]> published, String topic) throws Exception {
        synchronized (published) {
            for (int i = published.size() - 1; i >= 0; i--) {
                if (published.get(i)[0].equals(topic)) {
                    return new JSONObject(published.get(i)[1]);
                }
            }
        }
        return null;
    }

    @Test
    public void signedInStartBindsTheUserAndSigningOutUnbindsOnTheAppsTopic() throws Exception {
        final String appDomain = "com.netease.snailread";
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        BackendStub stub = BackendStub.start();
        // the push server: takes what the app's push service publishes for the app's domain
        final List<String[]> published = Collections.synchronizedList(new ArrayList<String[]>());
        MqttClient server = new MqttClient("tcp://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port,
                "push-server", new MemoryPersistence());
        server.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                published.add(new String[]{topic, new String(message.getPayload(), StandardCharsets.UTF_8)});
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        server.connect();
        server.subscribe(new String[]{"+/bind", "+/cancel_bind"});
        // PushHelper keeps the context it was made with: made again for this test's application
        Field helper = PushHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        try {
            stub.store().signIn(2001);
            UserSession.getInstance().setLoginInfo(new Account("u-ansel-000000000000000000002001", new UserInfo(stub.store().user(2001))));
            connectService(app);
            // Android binds the app to its push service
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, NetEasePushMessageService_V1.class), service.get().onBind(new Intent()));
            helper.set(null, null);
            PushHelper.getInstance().initPushService();

            ActivityController<HomeMainActivity> home = Robolectric.buildActivity(HomeMainActivity.class).setup();
            TestWaits.waitForWithClock(() -> taken(published, appDomain + "/bind") != null);
            JSONObject bind = taken(published, appDomain + "/bind");
            assertEquals("2001", bind.getString("user"));
            assertEquals("YOUR_PUSH_SDK_KEY", bind.getString("token"));
            assertEquals(app.getPackageName(), bind.getString("packageName"));
            server.publish(appDomain + "/bindack", new JSONObject().put("msgId", bind.getString("msgId")).put("code", 200)
                    .toString().getBytes(StandardCharsets.UTF_8), 1, false);
            TestWaits.waitFor(PushHelper.getInstance()::isBoundToCurrentUser);
            AuthToken sign = AppPreferences.getPushAccountInfo();
            assertEquals(sign.getNonce(), bind.getString("nonce"));
            assertEquals(sign.getSignature(), bind.getString("signature"));
            home.pause().stop().destroy();

            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                    new Intent(app, SettingsActivity.class)).setup().get();
            settings.findViewById(R.id.tv_logout).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sr_right).performClick();
            TestWaits.waitFor(() -> taken(published, appDomain + "/cancel_bind") != null);
            JSONObject unbind = taken(published, appDomain + "/cancel_bind");
            assertEquals("2001", unbind.getString("user"));
            assertEquals(bind.getString("uuid"), unbind.getString("uuid"));
        } finally {
            PushHelper.getInstance().shutdown();
            helper.set(null, null);
            UserSession.getInstance().setLoginInfo(null);
            server.disconnect();
            server.close();
            stub.stop();
        }
    }
}
