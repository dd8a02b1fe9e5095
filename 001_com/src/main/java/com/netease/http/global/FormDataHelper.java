package com.netease.http.global;

import e.ac;

/**
 * 构造表单数据字段
 */
public class FormDataHelper {
    public static ac.b_2 createFormData(String key, String value) {
        return ac.b_2.a(key, value);
    }
}
