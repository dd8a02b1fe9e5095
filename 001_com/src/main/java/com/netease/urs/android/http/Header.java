package com.netease.urs.android.http;

/**
 * One HTTP header line.
 */
public interface Header {
    String getName();

    String getValue();
}
