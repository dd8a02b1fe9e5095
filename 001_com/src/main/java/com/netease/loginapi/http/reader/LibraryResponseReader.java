package com.netease.loginapi.http.reader;

import com.netease.loginapi.library.LibraryResult;

import org.json.JSONObject;

import java.lang.reflect.Constructor;

/**
 * For LibraryResult classes: the result reads the answer itself.
 */
public class LibraryResponseReader extends DefaultResponseReader {

    @Override
    protected Object toObject(Class<?> clazz, JSONObject json) throws Exception {
        Constructor<?> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        LibraryResult result = (LibraryResult) constructor.newInstance();
        result.read(json);
        return result;
    }
}
