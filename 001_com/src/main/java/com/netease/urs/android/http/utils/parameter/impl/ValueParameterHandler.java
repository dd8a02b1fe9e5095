package com.netease.urs.android.http.utils.parameter.impl;

import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.ParameterHandler;
import com.netease.urs.android.http.utils.parameter.ParameterSerializer;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Any other field: one pair with the value's text, or "" for null.
 */
public class ValueParameterHandler implements ParameterHandler {

    @Override
    public boolean matches(Field field, Class<?> clazz) {
        return true;
    }

    @Override
    public void handle(Field field, String name, Object value, List<NameValuePair> pairs) {
        pairs.add(ParameterSerializer.getNameValueCreator().create(name, value == null ? "" : value.toString()));
    }
}
