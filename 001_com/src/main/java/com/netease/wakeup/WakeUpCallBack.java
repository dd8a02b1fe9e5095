package com.netease.wakeup;

import android.app.IntentService;
import android.content.Intent;

public class WakeUpCallBack extends IntentService {

    public WakeUpCallBack() {
        super("snailread");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fromPackage = intent.getStringExtra("fromPackage");

        WakeUpReporter.reportWakeUp(getApplication(), fromPackage);
    }
}
