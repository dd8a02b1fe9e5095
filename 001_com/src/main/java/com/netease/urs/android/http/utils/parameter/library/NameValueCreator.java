package com.netease.urs.android.http.utils.parameter.library;

import com.netease.urs.android.http.NameValuePair;

public interface NameValueCreator {
    NameValuePair create(String name, String value);
}
