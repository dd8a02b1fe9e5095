package com.netease.nis.bugrpt.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the report bodies that could not be sent, one file each, and sends them again later.
 */
public final class CrashSender {
    private static final CrashSender INSTANCE = new CrashSender();
    private static final String DIR = "bugrpt";

    private File dir;

    private CrashSender() {
    }

    public static CrashSender getInstance() {
        return INSTANCE;
    }

    /** Must run before logs can be saved. */
    public synchronized void init(Context context) {
        dir = new File(context.getFilesDir(), DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** Saves a body that was not sent; false when there is nowhere to save it. */
    public synchronized boolean saveCrashLog(String body, String tag) {
        if (dir == null || body == null || body.isEmpty()) {
            return false;
        }
        File file = new File(dir, System.currentTimeMillis() + "_" + Math.abs(body.hashCode()) + ".log");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(body.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public synchronized List<File> getSavedLogs() {
        List<File> list = new ArrayList<>();
        if (dir != null) {
            File[] files = dir.listFiles();
            if (files != null) {
                Arrays.sort(files);
                list.addAll(Arrays.asList(files));
            }
        }
        return list;
    }

    /** Sends the saved bodies again, deleting each one that the server took. Returns how many. */
    public int resendSaved() {
        int sent = 0;
        for (File file : getSavedLogs()) {
            String body = read(file);
            if (body != null && UploadHelper.upload(body, UploadType.CRASH_LOG, true)) {
                file.delete();
                sent++;
            }
        }
        return sent;
    }

    private static String read(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int r = in.read(data, off, data.length - off);
                if (r < 0) {
                    break;
                }
                off += r;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
