package com.netease.log;

import android.content.Context;
import android.util.Log;

import com.netease.common.AppContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The app's log file: lines logged through it go to the Android log at once and, once started,
 * to a file written on a background thread (logs/snailread.log under the app's files folder),
 * which feedback can attach.
 */
public class LogWriter {

    private static final String END = "\u0000end";
    private static final LinkedBlockingQueue<String> QUEUE = new LinkedBlockingQueue<String>();
    private static String tagPrefix = "";
    private static Thread writer;

    /** The folder the log file is kept in, or null when there is no app context. */
    public static File getLogDir() {
        Context context = AppContext.getContext();
        return context == null ? null : new File(context.getFilesDir(), "logs");
    }

    public static File getLogFile() {
        File dir = getLogDir();
        return dir == null ? null : new File(dir, "snailread.log");
    }

    public static void init(String packageName) {
        tagPrefix = packageName == null ? "" : packageName + "/";
    }

    /** Starts the writing thread once; lines logged before are written too. */
    public static synchronized void start() {
        if (writer != null) {
            return;
        }
        writer = new Thread(new Runnable() {
            @Override
            public void run() {
                writeLoop();
            }
        }, "LogWriter");
        writer.setDaemon(true);
        writer.start();
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
        enqueue("I", tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
        enqueue("E", tag, message);
    }

    /** Writes out what is queued and stops the thread; a later start begins again. */
    public static void close() {
        Thread t;
        synchronized (LogWriter.class) {
            t = writer;
            writer = null;
        }
        if (t != null) {
            QUEUE.offer(END);
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void enqueue(String level, String tag, String message) {
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        QUEUE.offer(time + " " + level + "/" + tagPrefix + tag + ": " + message);
    }

    private static void writeLoop() {
        File file = getLogFile();
        while (true) {
            String line;
            try {
                line = QUEUE.take();
            } catch (InterruptedException e) {
                return;
            }
            if (END.equals(line)) {
                return;
            }
            if (file == null) {
                continue;
            }
            file.getParentFile().mkdirs();
            FileWriter out = null;
            try {
                out = new FileWriter(file, true);
                out.write(line);
                out.write('\n');
                String more;
                while ((more = QUEUE.poll()) != null && !END.equals(more)) {
                    out.write(more);
                    out.write('\n');
                }
                if (END.equals(more)) {
                    return;
                }
            } catch (IOException e) {
                Log.w("LogWriter", "write failed: " + e.getMessage());
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }
}
