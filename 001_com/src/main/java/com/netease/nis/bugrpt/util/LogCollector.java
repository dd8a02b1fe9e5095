/*
 * Captures diagnostics for crash reports under fixed size caps. getAllThreadStack turns
 * Thread.getAllStackTraces into a JSON array of id, name and stack text. getLogcat runs logcat -d
 * and keeps only lines containing this process's pid or package name. Both methods swallow
 * failures: the stack dump leaves a breadcrumb and returns what it has, and the logcat read
 * appends the error to the text gathered so far. No state is kept between calls.
 */
package com.netease.nis.bugrpt.util;

import android.content.Context;

import com.netease.nis.bugrpt.CrashHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * 简单的Logcat及线程堆栈捕获工具
 */
public final class LogCollector {

    /**
     * Character limits for the kept logcat tail, for each thread's stack and for all stacks
     * together, plus a cap on the number of threads.
     */
    private final static int maxLogcatLength = 25000;
    private final static int maxThreadCount = 100;
    private final static int maxThreadStackLength = 15000;
    private final static int maxTotalStackLength = 250000;

    /**
     * 获取所有线程堆栈信息
     *
     * @return JSONArray
     */
    @SuppressWarnings("deprecation")
    public static JSONArray getAllThreadStack() {
        JSONArray threadInfo = new JSONArray();
        Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
        if (map == null) {
            return threadInfo;
        }
        new StringBuilder("totoal thread number:").append(
                map.size());
        try {
            int totalStackLength = 0;
            int threadCount = 0;

            for (Map.Entry<Thread, StackTraceElement[]> entry : map.entrySet()) {
                StackTraceElement[] stackTraceElements = entry.getValue();
                // Threads with no frames are skipped and do not count toward the thread cap.
                if (stackTraceElements == null || stackTraceElements.length == 0) {
                    continue;
                }
                StringBuffer threadLog = new StringBuffer("");
                JSONObject item = new JSONObject();
                for (StackTraceElement stackTraceElement : stackTraceElements) {
                    // The check runs before each frame, so a stack can pass 15000 characters. For
                    // example, at 14990 one more 80-character frame gives 15070, and the next pass
                    // adds the note and stops.
                    if (threadLog.length() >= maxThreadStackLength) {
                        threadLog.append("\n[Stack is too long,has been truncated!]");
                        break;
                    }
                    threadLog.append(stackTraceElement.toString());
                    threadLog.append("\n");
                }
                item.put("id", entry.getKey().getId());
                item.put("name", entry.getKey().getName());
                item.put("stack", threadLog.toString());
                totalStackLength += threadLog.length();
                threadCount++;
                threadInfo.put(item);
                // Limits are checked after adding, so the thread that crosses 250000 characters,
                // or the 100th thread, is still included.
                if (totalStackLength >= maxTotalStackLength || threadCount >= maxThreadCount) {
                    break;
                }
            }
        } catch (Exception e) {
            String text = "getAllThreadStack:" + e.toString();
            CrashHandler.leaveBreadcrumb(text);
        }
        return threadInfo;
    }

    /**
     * 获取最新的系统日志
     *
     * @param context
     * @return String
     */
    public static String getLogcat(Context context) {
        String[] cmds = new String[]{
                "logcat", "-d", "-v", "threadtime"
        };
        Process process = null;
        StringBuilder builder = new StringBuilder();
        try {
            int pid = android.os.Process.myPid();
            String myPID = String.valueOf(pid);
            String myTag = "";
            // Without a context the package filter is empty. matchesFilter treats an empty filter
            // as a match, so every logcat line is then kept.
            if (context != null) {
                myTag = context.getPackageName();
            }
            process = Runtime.getRuntime().exec(cmds);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // 只保留包含本进程PID或包名的日志行
                if (matchesFilter(line, myPID) || matchesFilter(line, myTag)) {
                    builder.append(line).append("\n");
                    // 只保留最后的maxLogcatLength个字符
                    if (builder.length() > maxLogcatLength) {
                        builder.delete(0, builder.length() - maxLogcatLength);
                    }
                }
            }
            reader.close();
            return stripPartialFirstLine(builder.toString());
        } catch (Throwable e) {
            // On failure the partial text is returned with the error appended, and
            // stripPartialFirstLine is not applied.
            return builder.append("\n[error:" + e.toString() + "]").toString();
        } finally {
            // Each stream is closed in its own try, so one failure does not skip the others.
            if (process != null) {
                try {
                    process.getOutputStream().close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
                try {
                    process.getInputStream().close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
                try {
                    process.getErrorStream().close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    private static boolean matchesFilter(String log, String filter) {
        return filter.equals("") || log.contains(filter);
    }

    /**
     * Text under 6 characters becomes empty. Text with '-' at index 2 and a space at index 5 is
     * kept whole. Otherwise everything through the first newline is dropped, so 'ag: x\nNEXT'
     * becomes 'NEXT'.
     */
    private static String stripPartialFirstLine(String log) {
        if (log.length() < 6) {
            return "";
        }

        if (log.charAt(2) == '-' && log.charAt(5) == ' ') {
            // Looks like the first line starts with a logcat prefix ("MM-dd
            // "). Assume that we didn't get part of the first line.
            return log;
        }
        int i = log.indexOf('\n');
        if (i == -1) {
            // No newline was found. Keep the text as it is.
            return log;
        }

        return log.substring(i + 1);
    }
}
