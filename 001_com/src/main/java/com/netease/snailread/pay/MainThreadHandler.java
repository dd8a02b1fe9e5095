/*
 * Main-looper handler that feeds AlipayPayRunnable's messages into AlipayHandler.onActivityResult
 * as request 9001, passing the message what as the result code and obj as the result string.
 */
package com.netease.snailread.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MainThreadHandler extends Handler {

    MainThreadHandler(AlipayHandler handler, Looper looper) {
        super(looper);
        this.owner = handler;
    }

    final AlipayHandler owner;

    @Override
    public void handleMessage(Message msg) {
        String result = (String) msg.obj;
        owner.onActivityResult(9001, msg.what, result, null);
    }
}
