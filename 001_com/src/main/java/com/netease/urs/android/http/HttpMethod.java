package com.netease.urs.android.http;

public enum HttpMethod {
    GET, POST, PUT, DELETE, HEAD
}
