package com.netease.mobidroid;

import java.util.Map;

/**
 * One event handed from DATracker to the tracking thread.
 */
class EventRecord {
    private final String type;
    private final String eventId;
    private final Integer duration;
    private final Double latitude;
    private final Double longitude;
    private final String simpleLabel;
    private final String fields;
    private final Map<String, String> properties;
    private final boolean sessionChecked;

    EventRecord(String type, String eventId, int duration, double latitude, double longitude,
            String simpleLabel, String fields, Map<String, String> properties, boolean sessionChecked) {
        this.type = type;
        this.eventId = eventId;
        this.duration = duration;
        this.latitude = latitude;
        this.longitude = longitude;
        this.simpleLabel = simpleLabel;
        this.fields = fields;
        this.properties = properties;
        this.sessionChecked = sessionChecked;
    }

    String getType() {
        return type;
    }

    String getEventId() {
        return eventId;
    }

    Integer getDuration() {
        return duration;
    }

    Double getLatitude() {
        return latitude;
    }

    Double getLongitude() {
        return longitude;
    }

    String getSimpleLabel() {
        return simpleLabel;
    }

    String getFields() {
        return fields;
    }

    Map<String, String> getProperties() {
        return properties;
    }

    boolean isSessionChecked() {
        return sessionChecked;
    }
}
