package com.netease.urs.android.http.utils.parameter;

import com.netease.urs.android.http.NameValuePair;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Turns one field of a Parameterizable into request pairs.
 */
public interface ParameterHandler {
    boolean matches(Field field, Class<?> clazz);

    void handle(Field field, String name, Object value, List<NameValuePair> pairs);
}
