package com.netease.cloud.nos.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Reports the upload monitor records in the background: each start runs one MonitorTask on its
 * own thread, and the service stops when no task is left.
 */
public class MonitorService extends Service {
    static final String TAG = "NosMonitorService";

    private int running;
    private int lastStartId;

    public static void start(Context context) {
        try {
            context.startService(new Intent(context, MonitorService.class));
        } catch (Exception e) {
            // no service can be started from here (e.g. the app is in the background)
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        synchronized (this) {
            running++;
            lastStartId = startId;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new MonitorTask(MonitorService.this).run();
                } finally {
                    finishTask(startId);
                }
            }
        }, "nos-monitor").start();
        return START_NOT_STICKY;
    }

    private synchronized void finishTask(int startId) {
        running--;
        if (running <= 0) {
            stopSelf(lastStartId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
