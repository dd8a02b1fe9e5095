package com.netease.urs.android.http.utils.parameter;

import java.lang.reflect.Field;

/**
 * Lets a Parameterizable give a field's text itself; null leaves the field to the handlers.
 */
public interface CustomFieldSerializer {
    String serializeField(Field field, String name, Object value);
}
