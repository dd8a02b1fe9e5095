package com.netease.wakeup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OtherMessageListener extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        WakeUpReporter.reportWakeUp(context, intent.getAction());
    }
}
