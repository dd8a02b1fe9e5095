package com.netease.urs.android.http.utils.parameter;

import com.netease.urs.android.http.NameValuePair;

import java.util.List;

/**
 * 串行化回调
 */
public interface SerializationCallback {

    /**
     * 这个函数在字段没有开始序列前执行。
     */
    void onPreSerialize();

    /**
     * 这个函数在所有字段序列后执行，返回非空列表时替换序列结果。
     */
    List<NameValuePair> onSerialized(List<NameValuePair> pairs);

}
