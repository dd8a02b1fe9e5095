package com.netease.logging;

import com.netease.log.LogWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Logging that goes to the app's log file (LogWriter), and the log file packed as a zip for
 * feedback.
 */
public class Logger {

    public static void d(String tag, String msg) {
        LogWriter.info(tag, msg);
    }

    public static void log(String tag, String msg) {
        LogWriter.info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        LogWriter.info(tag, msg);
    }

    public static void error(String tag, String msg) {
        LogWriter.error(tag, msg);
    }

    /**
     * Packs the log file into a zip of the given name beside it; true when the zip exists after.
     */
    public static boolean hasLogFile(String zipName) {
        File zip = getLogFile(zipName);
        return zip != null && zip.isFile();
    }

    /**
     * The zip of the log file (made fresh from the current log), or null without a log.
     */
    public static File getLogFile(String zipName) {
        File log = LogWriter.getLogFile();
        if (log == null || !log.isFile()) {
            return null;
        }
        File zip = new File(log.getParentFile(), zipName);
        ZipOutputStream out = null;
        FileInputStream in = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zip));
            out.putNextEntry(new ZipEntry(log.getName()));
            in = new FileInputStream(log);
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.closeEntry();
        } catch (IOException e) {
            zip.delete();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
        return zip;
    }
}
