package com.netease.eventstatis;

import java.util.Map;

/**
 * Gives the label sent with a tracked point, worked out from the point's key/value pairs.
 */
public interface LabelProxy {
    String getLabel(Map<String, String> keyValues);
}
