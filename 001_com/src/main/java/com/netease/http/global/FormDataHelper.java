/*
 * Wraps MultipartBody.Part.createFormData to build a single key/value multipart form field.
 */
package com.netease.http.global;

import okhttp3.MultipartBody;

/**
 * 构造表单数据字段
 */
public class FormDataHelper {
    public static MultipartBody.Part createFormData(String key, String value) {
        return MultipartBody.Part.createFormData(key, value);
    }
}
