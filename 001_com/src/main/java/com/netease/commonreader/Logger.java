/*
 * Pluggable sink for tagged info and error text; ReaderLog forwards its messages to it.
 */
package com.netease.commonreader;

public interface Logger {

    void info(String tag, String text);

    void error(String tag, String text);

}
