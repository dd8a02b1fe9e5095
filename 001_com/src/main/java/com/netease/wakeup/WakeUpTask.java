package com.netease.wakeup;

import android.app.Application;

final class WakeUpTask implements Runnable {
    final Application application;

    WakeUpTask(Application application) {
        this.application = application;
    }

    @Override
    public void run() {
        try {
            WakeUpManager.wakeUpApps(application);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
