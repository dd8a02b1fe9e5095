package com.ibm.mqtt;

/**
 * Stand-in for the IBM MQTT client's persistence error. See MqttClient.
 */
public class MqttPersistenceException extends MqttException {
    public MqttPersistenceException() {
    }

    public MqttPersistenceException(String message) {
        super(message);
    }

    public MqttPersistenceException(Throwable cause) {
        super(cause);
    }
}
