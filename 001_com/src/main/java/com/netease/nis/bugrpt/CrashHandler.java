package com.netease.nis.bugrpt;

import android.content.Context;
import android.util.Log;

import com.netease.nis.bugrpt.crash.CrashRecord;
import com.netease.nis.bugrpt.crash.CrashUploadTask;
import com.netease.nis.bugrpt.monitor.ActivityMonitor;
import com.netease.nis.bugrpt.user.AbstractNetClient;
import com.netease.nis.bugrpt.user.IExceptionCallback;
import com.netease.nis.bugrpt.user.UserStrategy;
import com.netease.nis.bugrpt.util.CrashSender;
import com.netease.nis.bugrpt.util.DefaultNetClient;
import com.netease.nis.bugrpt.util.LogCollector;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;

/**
 * The crash reporter: installed as the default uncaught-exception handler, it records a crash,
 * lets the app's own callback run, uploads the report (or keeps it for the next start when the
 * upload fails), and then hands the crash on to the handler that was there before. Reports kept
 * from earlier runs are sent again when the reporter starts.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "bugrpt";
    private static final int MAX_BREADCRUMBS = 50;
    private static final CrashHandler INSTANCE = new CrashHandler();

    private static final LinkedList<String> breadcrumbs = new LinkedList<>();

    private Context context;
    private UserStrategy strategy;
    private ActivityMonitor activityMonitor;
    private Thread.UncaughtExceptionHandler previousHandler;
    private long startTime;
    private boolean initialized;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public static synchronized void init(Context context, UserStrategy strategy) {
        CrashHandler h = INSTANCE;
        h.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        h.strategy = strategy != null ? strategy : new UserStrategy(h.context);
        h.startTime = System.currentTimeMillis();
        if (!h.initialized) {
            h.activityMonitor = ActivityMonitor.register(h.context);
            h.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(h);
            h.initialized = true;
        }
        CrashSender.getInstance().init(h.context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                CrashSender.getInstance().resendSaved();
            }
        }, "bugrpt-resend").start();
    }

    public static void setUserId(String userId) {
        if (INSTANCE.strategy != null) {
            INSTANCE.strategy.setUserId(userId);
        }
    }

    /** The strategy's client when the app set one, else the reporter's own. */
    public static AbstractNetClient getNetClient() {
        UserStrategy s = INSTANCE.strategy;
        if (s != null && s.getNetClient() != null) {
            return s.getNetClient();
        }
        return new DefaultNetClient();
    }

    /** Keeps the last 50 notes about the reporter's own trouble. */
    public static void leaveBreadcrumb(String text) {
        synchronized (breadcrumbs) {
            breadcrumbs.add(text);
            while (breadcrumbs.size() > MAX_BREADCRUMBS) {
                breadcrumbs.removeFirst();
            }
        }
        Log.d(TAG, String.valueOf(text));
    }

    public static String[] getBreadcrumbs() {
        synchronized (breadcrumbs) {
            return breadcrumbs.toArray(new String[0]);
        }
    }

    public ActivityMonitor getActivityStatusMonitor() {
        return activityMonitor;
    }

    public long getStartTime() {
        return startTime;
    }

    public UserStrategy getStrategy() {
        return strategy;
    }

    /** The report task for a throwable: the crash text, its type and the threads' stacks. */
    public CrashUploadTask createUploadTask(Thread thread, Throwable e, String exceptionType) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        CrashRecord record = new CrashRecord(sw.toString())
                .setTag(thread != null ? thread.getName() : "")
                .setExceptionType(exceptionType)
                .setThreadInfo(LogCollector.getAllThreadStack());
        return new CrashUploadTask(record).setContext(context).setStrategy(strategy)
                .setLogTag(e.getClass().getName());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            IExceptionCallback callback = strategy != null ? strategy.getUserUncaughtExceptionCallback() : null;
            if (callback != null) {
                callback.uncaughtException(thread, e);
            }
        } catch (Throwable ignored) {
        }
        try {
            // The process is about to end, so the report is sent on this thread.
            createUploadTask(thread, e, "crash").run();
        } catch (Throwable t) {
            leaveBreadcrumb("upload on crash: " + t);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, e);
        }
    }
}
