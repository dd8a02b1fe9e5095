/*
 * Refreshes MessageManagerActivity's badges whenever a broadcast of type 250 arrives, the type the
 * home screen's listeners post; null payloads and other types are ignored.
 */
package com.netease.snailread.activity;

import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.TypedPayload;

class MessageManagerBroadcastListener extends ResponseCallback {

    final MessageManagerActivity activity;

    MessageManagerBroadcastListener(MessageManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBroadcastData(int requestId, TypedPayload payload) {
        if (payload != null) {
            switch (payload.getType()) {
                case 250:
                    activity.refreshBadges();
                    break;
            }
        }
    }
}
