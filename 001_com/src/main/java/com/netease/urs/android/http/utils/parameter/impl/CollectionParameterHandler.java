/*
 * Handler that claims fields whose declared type is a Collection and adds one "name[]" pair for
 * each element, in the collection's iteration order.
 */
package com.netease.urs.android.http.utils.parameter.impl;

import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.ParameterHandler;
import com.netease.urs.android.http.utils.parameter.ParameterSerializer;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

public class CollectionParameterHandler implements ParameterHandler {

    @Override
    public boolean matches(Field field, Class<?> clazz) {
        // The check uses the declared field type, so a List field matches but an Object field
        // holding a list does not.
        return java.util.Collection.class.isAssignableFrom(clazz);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handle(Field field, String name, Object value, List<NameValuePair> pairs) {
        // A null collection adds one "name[]" pair with an empty value, while an empty collection
        // adds none.
        if (value == null) {
            pairs.add(ParameterSerializer.getNameValueCreator().create(name + "[]", ""));
        } else {
            Collection<Object> collection = (Collection<Object>) value;
            for (Object object : collection) {
                pairs.add(ParameterSerializer.getNameValueCreator().create(name + "[]", object.toString()));
            }
        }
    }

}
