/*
 * Default NameValueCreator, installed by ParameterSerializer's static block, that wraps each name
 * and value in a BasicNameValuePair as given.
 */
package com.netease.urs.android.http.utils.parameter;

import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.message.BasicNameValuePair;
import com.netease.urs.android.http.utils.parameter.library.NameValueCreator;

final class DefaultNameValueCreator implements NameValueCreator {

    @Override
    public NameValuePair create(String name, String value) {
        return new BasicNameValuePair(name, value);
    }

}
