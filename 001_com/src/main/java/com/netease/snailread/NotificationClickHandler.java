/*
 * Handles taps on mixed-push notifications by opening the message center and ignoring the payload.
 * It returns true when the launch succeeds and false when starting the activity throws.
 */
package com.netease.snailread;

import android.content.Context;

import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler;
import com.netease.snailread.activity.MessageCenterActivity;

import java.util.Map;

class NotificationClickHandler implements MixPushMessageHandler {
    @Override
    public boolean onNotificationClicked(Context context, Map<String, String> payload) {
        try {
            MessageCenterActivity.start(context);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
