package com.netease.http.core2;

/**
 * 用于 response 转换为对应类型的对象
 */
public interface Converter2<X, Y> {
    Y convert(X input);
}
