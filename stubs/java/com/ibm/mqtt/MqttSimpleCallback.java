package com.ibm.mqtt;

/**
 * Stand-in for the IBM MQTT client's callback: the connection was lost, or a message arrived.
 * See MqttClient.
 */
public interface MqttSimpleCallback {
    void connectionLost() throws Exception;

    void publishArrived(String topic, byte[] payload, int qos, boolean retained) throws Exception;
}
