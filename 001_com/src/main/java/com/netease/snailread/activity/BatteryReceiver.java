package com.netease.snailread.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the time-out page's battery bar in step with the battery level broadcasts.
 */
class BatteryReceiver extends BroadcastReceiver {
    final BookTimeoutActivity activity;

    BatteryReceiver(BookTimeoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra("level", -1);
        int scale = intent.getIntExtra("scale", -1);
        if (level >= 0 && scale > 0) {
            // whole percent, stored as a fraction
            float batteryPct = level * 100 / scale;
            batteryPct /= 100.0f;
            activity.brightness = batteryPct;
            activity.updateBatteryWidth(batteryPct);
        }
    }
}
