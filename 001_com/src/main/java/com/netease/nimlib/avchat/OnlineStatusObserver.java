/*
 * Closes the current session when the login status becomes KICKOUT or KICK_BY_OTHER_CLIENT. Both
 * cases share one branch, and every other status falls to an empty default.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.log.LogUtil;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

final class OnlineStatusObserver implements Observer {
    final AVChatManagerImpl manager;

    OnlineStatusObserver(AVChatManagerImpl manager) {
        this.manager = manager;
    }

    public final void onEvent(Object obj) {
        switch ((StatusCode) obj) {
            case KICKOUT:
            case KICK_BY_OTHER_CLIENT:
                LogUtil.info("AVChatManager", "received kick out");
                this.manager.closeSession();
            default:
        }
    }
}
