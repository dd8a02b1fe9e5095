package com.netease.loginapi.http;

import com.netease.urs.android.http.utils.parameter.library.ValueConverter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

/**
 * Turns a field marked useConverter into text: maps and collections as JSON, anything else as
 * its toString().
 */
class DefaultParameterSetup implements ValueConverter {
    @Override
    public String convert(Object value) {
        if (value instanceof Map) {
            return new JSONObject((Map<?, ?>) value).toString();
        }
        if (value instanceof Collection) {
            return new JSONArray((Collection<?>) value).toString();
        }
        return String.valueOf(value);
    }
}
