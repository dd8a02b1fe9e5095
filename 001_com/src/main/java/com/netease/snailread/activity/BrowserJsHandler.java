/*
 * Bridges one named JavaScript message from the web page to the browser activity, passing the
 * stored name, the message data and the reply callback to handleCallback.
 */
package com.netease.snailread.activity;

import com.netease.jsbridge.MessageHandler;
import com.netease.jsbridge.ResponseCallback;

class BrowserJsHandler implements MessageHandler {
    final BrowserActivity activity;
    final String callbackName;

    BrowserJsHandler(BrowserActivity owner, String name) {
        activity = owner;
        callbackName = name;
    }

    @Override
    public void handle(String data, ResponseCallback callback) {
        activity.handleCallback(activity, callbackName, data, callback);
    }
}
