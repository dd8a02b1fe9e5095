package com.ibm.mqtt;

/**
 * Stand-in for the IBM WebSphere MQTT (WMQTT) client's exception, which no registry serves.
 * See MqttClient.
 */
public class MqttException extends Exception {
    public MqttException() {
    }

    public MqttException(String message) {
        super(message);
    }

    public MqttException(Throwable cause) {
        super(cause);
    }
}
