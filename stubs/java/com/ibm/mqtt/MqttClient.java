package com.ibm.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Stand-in for the IBM WebSphere MQTT (WMQTT, com.ibm.mqtt) client, which no registry serves. It
 * keeps the IBM client's calls and hands the work on to the served Eclipse Paho MQTT client.
 *
 * The IBM address form "tcp://host@port" becomes Paho's "tcp://host:port". With the IBM client the
 * push server delivered to the connected client; on a plain MQTT broker the client must subscribe,
 * so connect subscribes to the topics the push service handles from its server: the per-domain
 * "+/specify", "+/attachment", "+/broadcast" and the acks "+/registerack", "+/bindack",
 * "+/cancel_bindack", "+/reportInfoack", and the system topics "pong", "uninstallack",
 * "reconnect2_ack".
 */
public class MqttClient implements IMqttClient {

    static final String[] SERVER_TOPICS = {
            "+/specify", "+/attachment", "+/broadcast",
            "+/registerack", "+/bindack", "+/cancel_bindack", "+/reportInfoack",
            "pong", "uninstallack", "reconnect2_ack"
    };

    private final String serverUri;
    private org.eclipse.paho.client.mqttv3.MqttClient client;
    private MqttSimpleCallback callback;

    private MqttClient(String serverUri) {
        this.serverUri = serverUri;
    }

    /**
     * connection is "tcp://host@port"; persistence is not used (messages are kept in memory)
     */
    public static IMqttClient createMqttClient(String connection, Object persistence) throws MqttException {
        if (connection == null || !connection.startsWith("tcp://")) {
            throw new MqttException("bad connection string " + connection);
        }
        String address = connection.substring("tcp://".length());
        int at = address.lastIndexOf('@');
        if (at <= 0 || at == address.length() - 1) {
            throw new MqttException("bad connection string " + connection);
        }
        try {
            Integer.parseInt(address.substring(at + 1));
        } catch (NumberFormatException e) {
            throw new MqttException("bad port in " + connection);
        }
        return new MqttClient("tcp://" + address.substring(0, at) + ":" + address.substring(at + 1));
    }

    @Override
    public void registerSimpleHandler(MqttSimpleCallback callback) {
        this.callback = callback;
    }

    @Override
    public synchronized void connect(String clientId, boolean cleanStart, short keepAlive, String willTopic, int willQos,
                                     String willMessage, boolean willRetain) throws MqttException {
        try {
            if (client != null && client.isConnected()) {
                client.disconnect();
            }
            client = new org.eclipse.paho.client.mqttv3.MqttClient(serverUri, clientId, new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(cleanStart);
            options.setKeepAliveInterval(keepAlive);
            options.setAutomaticReconnect(false);
            if (willTopic != null && willMessage != null) {
                options.setWill(willTopic, willMessage.getBytes("UTF-8"), willQos, willRetain);
            }
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    MqttSimpleCallback target = callback;
                    if (target != null) {
                        try {
                            target.connectionLost();
                        } catch (Exception ignored) {
                        }
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    MqttSimpleCallback target = callback;
                    if (target != null) {
                        target.publishArrived(topic, message.getPayload(), message.getQos(), message.isRetained());
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            client.connect(options);
            int[] qos = new int[SERVER_TOPICS.length];
            java.util.Arrays.fill(qos, 1);
            client.subscribe(SERVER_TOPICS, qos);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public synchronized void disconnect() throws MqttPersistenceException {
        if (client == null) {
            return;
        }
        try {
            if (client.isConnected()) {
                client.disconnect();
            }
            client.close();
        } catch (org.eclipse.paho.client.mqttv3.MqttPersistenceException e) {
            throw new MqttPersistenceException(e);
        } catch (org.eclipse.paho.client.mqttv3.MqttException ignored) {
        } finally {
            client = null;
        }
    }

    @Override
    public synchronized boolean isConnected() {
        return client != null && client.isConnected();
    }

    @Override
    public synchronized void publish(String topic, byte[] payload, int qos, boolean retained)
            throws MqttNotConnectedException, MqttPersistenceException, MqttException, IllegalArgumentException {
        if (topic == null || payload == null) {
            throw new IllegalArgumentException("topic and payload are required");
        }
        if (client == null || !client.isConnected()) {
            throw new MqttNotConnectedException("not connected");
        }
        try {
            client.publish(topic, payload, qos, retained);
        } catch (org.eclipse.paho.client.mqttv3.MqttPersistenceException e) {
            throw new MqttPersistenceException(e);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }
}
