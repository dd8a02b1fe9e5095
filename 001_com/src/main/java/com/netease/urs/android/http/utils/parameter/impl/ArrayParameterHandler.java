/*
 * Handler that claims any field whose declared type is an array and adds one "name[]" pair for
 * each element, in index order. ParameterSerializer tries it after the collection handler.
 */
package com.netease.urs.android.http.utils.parameter.impl;

import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.ParameterHandler;
import com.netease.urs.android.http.utils.parameter.ParameterSerializer;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.List;

public class ArrayParameterHandler implements ParameterHandler {

    @Override
    public boolean matches(Field field, Class<?> clazz) {
        return clazz.isArray();
    }

    @Override
    public void handle(Field field, String name, Object value, List<NameValuePair> pairs) {
        // A null array still adds one "name[]" pair with an empty value, while an empty array adds
        // none.
        if (value == null) {
            pairs.add(ParameterSerializer.getNameValueCreator().create(name + "[]", ""));
        } else {
            int length = Array.getLength(value);
            for (int index = 0; index < length; index++) {
                // Array.get boxes primitive elements, so int[]{1, 2} for "ids" gives ids[]=1 and
                // ids[]=2.
                pairs.add(ParameterSerializer.getNameValueCreator().create(name + "[]", Array.get(value, index).toString()));
            }
        }
    }

}
