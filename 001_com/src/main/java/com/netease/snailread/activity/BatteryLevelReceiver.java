/*
 * Listens for battery broadcasts and stores the charge level on the reading activity as a fraction
 * from 0 to 1.
 */
package com.netease.snailread.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BatteryLevelReceiver extends BroadcastReceiver {

    final ReadBookNewActivity activity;

    BatteryLevelReceiver(ReadBookNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra("level", -1);
        int scale = intent.getIntExtra("scale", -1);
        int status = intent.getIntExtra("status", -1);
        int health = intent.getIntExtra("health", -1);
        // Missing extras default to -1, and a zero scale is refused before dividing, so either
        // case leaves the stored level unchanged.
        if (level >= 0 && scale > 0) {
            // whole percent, stored as a fraction
            float batteryPct = level * 100 / scale;
            batteryPct /= 100.0f;
            activity.batteryLevel = batteryPct;
        }
    }
}
