/*
 * Wakes a process by starting this service. awakeUiByService checks for a non-null context and a
 * manifest declaration before calling startService. The lifecycle callbacks only log, and onBind
 * returns null, so nothing can bind to it.
 */
package com.netease.nimlib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.util.ManifestChecker;

/**
 * 通过启动服务唤醒UI进程。
 */
public class ResponseService extends Service {

    /**
     * Awake UI process to run by start ResponseService
     *
     * @param context context used to start the service
     */
    public static void awakeUiByService(final Context context) {
        if (context == null) {
            NimLog.error("Push awake UI by Service failed, as context is null");
            return;
        }

        // check Manifest configuration
        if (!ManifestChecker.checkComponent(
                context, com.netease.nimlib.service.ResponseService.class).configured) {
            // A service that is not declared in the manifest cannot be started, so the start is
            // skipped and a log entry is written instead.
            NimLog.error("Push awake UI by Service failed, as manifest has not configured");
            return;
        }

        Intent intent = new Intent(context, com.netease.nimlib.service.ResponseService.class);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        NimLog.info("Push awake UI by Service success, UI process run!");
    }

    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId) {
        NimLog.info("Push awake UI by Service success, UI ResponseService onStartCommand");
        // The base implementation supplies the return value that tells the system how to handle
        // the service if its process is killed.
        return super.onStartCommand(intent, flags, startId);
    }
}
