/*
 * Handles messages posted to QrcodeActivity. A what value of 9 calls onAlbumDecodeFailed and every
 * other value is ignored; nothing runs once the activity is finishing.
 */
package com.netease.snailread.activity;

import android.os.Handler;
import android.os.Message;

class QrcodeHandler extends Handler {

    final QrcodeActivity activity;

    QrcodeHandler(QrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing()) {
            return;
        }

        switch (msg.what) {
            case 9:
                activity.onAlbumDecodeFailed();
                break;
            default:
                break;
        }
    }

}
