package com.netease.loginapi.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The SDK's error log, a text file in the app's files folder that support staff can ask for.
 */
public class LogDump {
    private static final String FILE_NAME = "urs_log.txt";
    private static LogDump instance;

    private final File file;
    private boolean stopped;

    private LogDump(Context context) {
        file = context == null ? null : new File(context.getFilesDir(), FILE_NAME);
    }

    public static synchronized LogDump of(Context context) {
        if (instance == null || instance.stopped) {
            instance = new LogDump(context);
        }
        return instance;
    }

    public synchronized void e(String tag, String content) {
        Log.e("URS:" + tag, String.valueOf(content));
        if (stopped || file == null) {
            return;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(System.currentTimeMillis() + " " + tag + " " + content + "\n");
        } catch (IOException e) {
            Log.w("URS", "log dump failed: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Deletes the log file. */
    public synchronized void remove() {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /** Stops writing; a later of() starts a new dump. */
    public synchronized void stop() {
        stopped = true;
    }
}
