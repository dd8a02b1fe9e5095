package com.netease.snailread.activity;

import com.netease.logging.Logger;
import com.netease.snailread.push.PushHelper;

/** Result of binding the push account after notifications were switched on. */
class PushSyncCallback implements PushHelper.PushCallback {
    final MessageSettingsActivity activity;

    PushSyncCallback(MessageSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindResult(boolean success) {
        if (!success) {
            // the push account stays unbound; the settings are sent again when the screen stops
            activity.settingsChanged = true;
            Logger.error("MessageSettings", "push bind failed");
        }
    }

    @Override
    public void onSkipped() {
    }
}
