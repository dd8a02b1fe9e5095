package com.ibm.mqtt;

/**
 * Stand-in for the IBM MQTT client's "not connected" error. See MqttClient.
 */
public class MqttNotConnectedException extends MqttException {
    public MqttNotConnectedException() {
    }

    public MqttNotConnectedException(String message) {
        super(message);
    }
}
