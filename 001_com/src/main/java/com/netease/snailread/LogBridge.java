/*
 * Adapts the reader SDK's Logger interface by forwarding info and error messages unchanged to
 * LogWriter.
 */
package com.netease.snailread;

import com.netease.commonreader.Logger;
import com.netease.log.LogWriter;

class LogBridge implements Logger {

    @Override
    public void info(String tag, String message) {
        LogWriter.info(tag, message);
    }

    @Override
    public void error(String tag, String message) {
        LogWriter.error(tag, message);
    }
}
