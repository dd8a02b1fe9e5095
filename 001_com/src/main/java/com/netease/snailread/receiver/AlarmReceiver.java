/*
 * Receives an alarm broadcast and, only when a user is logged in, resets the daily read time.
 */
package com.netease.snailread.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.bitmap.UserSession;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes every call yield the same PendingIntent, so an
     * alarm set with it can later be replaced or cancelled.
     */
    public static PendingIntent getAlarmPendingIntent(Context context){
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        return PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null && UserSession.getInstance().isLoggedIn()){
            ReadTimeManager.getInstance().resetForNewDay();
        }
    }
}
