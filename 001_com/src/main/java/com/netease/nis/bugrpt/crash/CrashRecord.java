package com.netease.nis.bugrpt.crash;

import android.content.Context;

import com.netease.nis.bugrpt.util.LogCollector;

import org.json.JSONArray;

/**
 * 异常日志描述类
 */
public final class CrashRecord {
    /**
     * 异常信息
     */
    private String crashInfo = "";
    /**
     * 异常tag
     */
    private String tag = "";
    /**
     * 异常类型
     */
    private String exceptionType = "";
    /**
     * anr消息
     */
    private String anrMessage = "";
    /**
     * anrTrace
     */
    private JSONArray anrTrace = null;
    /**
     * 线程信息
     */
    private JSONArray threadInfo = null;

    /**
     * 构造函数
     *
     * @param crash 异常信息
     */
    public CrashRecord(String crash) {
        // crashInfo is stored as given and may be null, unlike the other string fields, which
        // default to "".
        this.crashInfo = crash;
    }

    /**
     * 设置tag
     *
     * @param t_tag tag名
     * @return CrashRecord对象
     */
    public final CrashRecord setTag(String t_tag) {
        // Null becomes "", so getTag never returns null. setExceptionType follows the same rule.
        if (t_tag != null) {
            this.tag = t_tag;
        } else {
            this.tag = "";
        }

        return this;
    }

    /**
     * 获取崩溃信息
     *
     * @return 崩溃信息
     */
    public final String getCrashInfo() {
        return this.crashInfo;
    }

    /**
     * 获取Tag
     *
     * @return tag
     */
    public final String getTag() {
        return this.tag;
    }

    /**
     * 获取异常类型
     *
     * @return exceptionType
     */
    public final String getExceptionType() {
        return exceptionType;
    }

    /**
     * 设置异常类型
     *
     * @param t_exceptionType 异常类型
     * @return CrashRecord对象
     */
    public final CrashRecord setExceptionType(String t_exceptionType) {
        if (t_exceptionType != null) {
            this.exceptionType = t_exceptionType;
        } else {
            this.exceptionType = "";
        }

        return this;
    }

    /**
     * 获取anr消息
     *
     * @return anrMessage
     */
    public final String getAnrMessage() {
        return anrMessage;
    }

    /**
     * 设置anr消息
     *
     * @param t_anrMessage anrMessage
     * @return CrashRecord对象
     */
    public final CrashRecord setAnrMessage(String t_anrMessage) {
        // A null argument is ignored and keeps the previous value. setAnrTrace and setThreadInfo
        // behave the same way, so none of the three can clear a field.
        if (t_anrMessage != null) {
            this.anrMessage = t_anrMessage;
        }

        return this;
    }

    /**
     * 获取anr跟踪
     *
     * @return anrTrace
     */
    public final JSONArray getAnrTrace() {
        return anrTrace;
    }

    /**
     * 设置anr跟踪信息
     *
     * @param t_anrTrace anr跟踪
     * @return CrashRecord对象
     */
    public final CrashRecord setAnrTrace(JSONArray t_anrTrace) {
        if (t_anrTrace != null) {
            this.anrTrace = t_anrTrace;
        }
        return this;
    }

    /**
     * 获取线程信息
     *
     * @return threadInfo
     */
    public final JSONArray getThreadInfo() {
        // When no thread info was set, every call takes a new snapshot of all threads. Results can
        // differ between calls, and the snapshot is not stored.
        return threadInfo != null ? threadInfo : LogCollector.getAllThreadStack();
    }

    /**
     * 设置线程信息
     *
     * @param t_threadInfo 线程信息
     * @return CrashRecord对象
     */
    public final CrashRecord setThreadInfo(JSONArray t_threadInfo) {
        if (t_threadInfo != null) {
            this.threadInfo = t_threadInfo;
        }
        return this;
    }

    /**
     * 获取系统日志
     *
     * @param context context
     * @return systlog
     */
    private static String getSyslog(Context context) {
        return LogCollector.getLogcat(context);
    }


    /**
     * 判断异常类型是否为userlog类型
     *
     * @return true/false
     */
    public final boolean isUserLog() {
        // Exact, case-sensitive match against "userlog".
        return this.exceptionType != null && this.exceptionType.equals("userlog");
    }

    /**
     * 判断异常类型是否为catchedexception类型
     *
     * @return true/false
     */
    public final boolean isCatchedException() {
        return this.exceptionType != null && this.exceptionType.equals("catchedexception");
    }


}
