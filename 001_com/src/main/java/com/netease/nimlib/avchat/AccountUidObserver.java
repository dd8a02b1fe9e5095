/*
 * Receives account-uid mapping notifications while a chat is active. It stores the map in the
 * manager and removes the map's values from joinedUids, so those uids stop being queried.
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.sdk.Observer;

import java.util.Map;

final class AccountUidObserver implements Observer {
    final AVChatManagerImpl manager;

    AccountUidObserver(AVChatManagerImpl manager) {
        this.manager = manager;
    }

    public final void onEvent(Object obj) {
        Map map = (Map) obj;
        if (this.manager.chatInfo != null) {
            if (map != null) {
                AVChatManagerImpl.putAccountUids(this.manager, map);
                this.manager.joinedUids.removeAll(map.values());
            }
        }
    }
}
