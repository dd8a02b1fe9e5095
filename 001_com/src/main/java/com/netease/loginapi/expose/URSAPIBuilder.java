/*
 * Collects the application context, an optional callback and request options through chained
 * setters. build() hands this same builder object, not a copy, to LoginApiImpl, which reads the
 * settings through the getters.
 */
package com.netease.loginapi.expose;

import android.content.Context;

import com.netease.loginapi.INELoginAPI;
import com.netease.loginapi.LoginApiImpl;

import java.util.concurrent.TimeUnit;

public class URSAPIBuilder {

    private Context appContext;

    private URSAPICallback callback;

    private boolean isInterruptErrorDisallowed;

    /**
     * Milliseconds between two requests; stays 0 unless setMinInterval is called.
     */
    private int minInterval;

    private Progress progress;

    private Object tag;

    public URSAPIBuilder(Context appContext) {
        // Same as the two-argument constructor with a null callback.
        this(appContext, null);
    }

    /**
     * 创建一个URSAPI构造器
     *
     * @param appContext Application入口的上下文
     * @param callback   用于接收回调的callback，可为空
     */
    public URSAPIBuilder(Context appContext, URSAPICallback callback) {
        this.appContext = appContext;
        this.callback = callback;
    }

    public INELoginAPI build() {
        // Each call creates a new LoginApiImpl sharing this builder instance.
        return new LoginApiImpl(appContext, this);
    }

    /**
     * 禁用中断请求的异常
     */
    public URSAPIBuilder disallowInterceptError() {
        this.isInterruptErrorDisallowed = true;
        return this;
    }

    public URSAPICallback getCallback() {
        return callback;
    }

    /**
     * 两个请求之间最小的间隔毫秒数
     */
    public int getMinInterval() {
        return this.minInterval;
    }

    public Progress getProgress() {
        return progress;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isInterruptErrorDisallowed() {
        return isInterruptErrorDisallowed;
    }

    /**
     * 设置两个请求之间最小的间隔
     *
     * @param interval
     * @param unit
     */
    public URSAPIBuilder setMinInterval(int interval, TimeUnit unit) {
        // Converts to milliseconds and narrows to int, so 2 with TimeUnit.SECONDS stores 2000; a
        // millisecond count above Integer.MAX_VALUE does not fit the int and is truncated by the
        // cast.
        this.minInterval = (int) unit.toMillis(interval);
        return this;
    }

    public URSAPIBuilder setProgress(Progress progress) {
        this.progress = progress;
        return this;
    }

    /**
     * 设置一个标识
     *
     * @param tag
     */
    public URSAPIBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

}
