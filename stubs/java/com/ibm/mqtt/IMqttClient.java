package com.ibm.mqtt;

/**
 * Stand-in for the IBM MQTT client interface, with the members the push service calls.
 * See MqttClient.
 */
public interface IMqttClient {
    void registerSimpleHandler(MqttSimpleCallback callback);

    void connect(String clientId, boolean cleanStart, short keepAlive, String willTopic, int willQos,
                 String willMessage, boolean willRetain) throws MqttException;

    void disconnect() throws MqttPersistenceException;

    boolean isConnected();

    void publish(String topic, byte[] payload, int qos, boolean retained)
            throws MqttNotConnectedException, MqttPersistenceException, MqttException, IllegalArgumentException;
}
